package com.fenmeto.everymail.journal.web.interfaces;

/**
 * compound type for passing transfer authentication and transfer server parameters
 */
public interface ITransferAuthServer extends ITransferAuthentication, ITransferServer
{
}
