/*
 * Loads the single SyncStatus record, stored under id 1, through the given Hibernate session.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.web.domain.SyncStatus;

import org.hibernate.Session;

public class SyncStatusService extends ServiceBase
{
    public SyncStatus load( Session session )
    {
    	return load( session, Integer.valueOf(1), SyncStatus.class );
    }

}
