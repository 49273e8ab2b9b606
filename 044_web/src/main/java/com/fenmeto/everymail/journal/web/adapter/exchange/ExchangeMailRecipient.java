package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.web.adapter.GenericMailRecipient;

/**
 * Generic version is ok for Exchange
 */
public class ExchangeMailRecipient extends GenericMailRecipient {}
