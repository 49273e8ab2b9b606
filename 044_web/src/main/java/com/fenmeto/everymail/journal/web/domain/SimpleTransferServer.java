package com.fenmeto.everymail.journal.web.domain;

/**
 * A transfer server and its credentials filled from request parameters, for testing a server
 * before it is saved. Never persisted: no mapping names this class.
 */
public class SimpleTransferServer extends ArchiveServer {

	private static final long serialVersionUID = 1L;

}
