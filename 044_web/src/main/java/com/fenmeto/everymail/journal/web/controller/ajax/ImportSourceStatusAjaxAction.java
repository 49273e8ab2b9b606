/*
 * Reports the import synchronizer's state and a status block for each import source as one XML
 * string. The synchronizer gives its status text, error flag and schedule message. While it is
 * processing an ImportSynchronizeTask, the id of that task's source is kept, so that source can be
 * marked as running and show the live progress message. Each source is locked through
 * ImportService while its counts and flags are read, and a finally block releases the lock even if
 * building its entry throws. Text from names, paths and messages is XML-escaped, while booleans
 * and counts are written as they are.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.SynchronizerService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.task.ImportSynchronizeTask;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Gets the current status of the Import Synchronizer and its import sources.
 * <p/>
 * Returns xml in the format of
 * <code>
 * &lt;data&gt;
 * <synchronizer-status></synchronizer-status>
 * <synchronizer-error></synchronizer-error>
 * <synchronizer-schedule></synchronizer-schedule>
 * <sources>
 * <source>
 * <id></id>
 * <name></name>
 * <path></path>
 * <disabled>boolean</disabled>
 * <failed>boolean</failed>
 * <progress>number processed</progress>
 * <total>total number</total>
 * <message>current operation message</message>
 * </source>
 * ...
 * </sources>
 * <p/>
 * </data>
 * </code>
 * <p/>
 *
 */
public class ImportSourceStatusAjaxAction extends AuthenticatedAjaxAction {

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#handleAjax(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public String handleAjax(Session session,
                             Admin user,
                             ActionMapping mapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Throwable {
        ImportSynchronizer importer = (ImportSynchronizer) Synchronizers.getInstance().getSynchronizer(ImportSynchronizer.class);
        SynchronizerService synchronizerService = ServiceLocator.locate(SynchronizerService.class);
        // -1 means that no running import task was found; a source is marked running only when its
        // id equals this value.
        int runningTaskId = -1;
        String syncStatus = null;
        StringBuffer xml = new StringBuffer();

        xml.append("<data>");

        if (importer != null) {
            syncStatus = Synchronizers.getInstance().getSynchronizerStatus(ImportSynchronizer.class);

            // The current task is read only while the importer reports that it is processing, and
            // only an ImportSynchronizeTask yields a source id.
            if (importer.isProcessing()) {
                ISynchronizerTask task = importer.getCurrentTask();

                if (task != null && task instanceof ImportSynchronizeTask) {
                    ImportSynchronizeTask iTask = (ImportSynchronizeTask) task;
                    runningTaskId = iTask.getImportSourceId();
                }
            }
        }

        ImportService service = ServiceLocator.locate(ImportService.class);

        List<ImportSource> list = service.list(session, ImportSource.class);

        xml.append("<synchronizer-status>");

        // A null status, which is also the case when no importer is registered, is written as
        // UNKNOWN.
        if (syncStatus == null) {
            xml.append("UNKNOWN");
        } else {
            xml.append(syncStatus);
        }

        xml.append("</synchronizer-status>");

        xml.append("<synchronizer-error>");
        xml.append(importer.hasErrors());
        xml.append("</synchronizer-error>");

        xml.append("<synchronizer-schedule>");
        // The schedule message is worked out against the time of this request.
        xml.append(synchronizerService.getSynchronizerScheduleMessage(importer, new Date()));
        xml.append("</synchronizer-schedule>");

        if (list != null) {
            xml.append("<sources>");

            File sourceFile = null;
            boolean warning = false;
            boolean complete = false;
            int count = 0;
            int unknownCount = 0;

            for (ImportSource source : list) {
                try {
                    // The lock is taken before this source is read and released in finally, so an
                    // exception for one source still frees that lock before it propagates.
                    ImportService.lockImportSource(source);
                    sourceFile = new File(source.getFolderPath());

                    unknownCount = service.countUnknownMailboxes(session, source, false);
                    // warning is true as soon as one unknown mailbox is counted: 3 gives true and
                    // 0 gives false.
                    warning = unknownCount > 0;
                    complete = service.isComplete(session, source);
                    count = service.countMessages(session, source);

                    xml.append("<source>");

                    xml.append("<id>");
                    xml.append(source.getIdAsString());
                    xml.append("</id>");

                    xml.append("<name>");
                    xml.append(StringEscapeUtils.escapeXml(source.getName()));
                    xml.append("</name>");

                    xml.append("<path>");
                    xml.append(StringEscapeUtils.escapeXml(source.getFolderPath()));
                    xml.append("</path>");

                    xml.append("<disabled>");
                    xml.append(String.valueOf(source.isDisabled()));
                    xml.append("</disabled>");

                    xml.append("<indexed>");
                    xml.append(String.valueOf(source.isIndexed()));
                    xml.append("</indexed>");

                    xml.append("<transferred>");

                    // transferred is true only when the source is flagged as transferred and the
                    // service also finds it complete; a source flagged transferred but not yet
                    // complete reports false.
                    if (source.isTransferred()) {
                        xml.append(String.valueOf(complete));
                    } else {
                        xml.append("false");
                    }

                    xml.append("</transferred>");
                    xml.append("<failed>");

                    // A source already flagged as failed reports true directly; otherwise the
                    // service decides, so either one is enough to report failure.
                    if (!source.isFailed()) {
                        xml.append(String.valueOf(service.isFailed(session, source)));
                    } else {
                        xml.append(String.valueOf(source.isFailed()));
                    }

                    xml.append("</failed>");

                    xml.append("<lost>");
                    // lost reflects the file system at the time of the request.
                    xml.append(String.valueOf(!sourceFile.exists())); // the path is lost if it does not exist anymore
                    xml.append("</lost>");

                    xml.append("<message>");

                    // Only the source whose task is running gets the live message, and only when
                    // the importer has one; every other source gets an empty message element.
                    if (source.getIdAsInt() == runningTaskId && importer.getCurrentMessage() != null) {
                        xml.append(StringEscapeUtils.escapeXml(importer.getCurrentMessage()));
                    }

                    xml.append("</message>");
                    xml.append("<warning>");
                    xml.append(String.valueOf(warning));
                    xml.append("</warning>");
                    xml.append("<failedmessage>");
                    xml.append(StringEscapeUtils.escapeXml(source.getFailureMessage()));
                    xml.append("</failedmessage>");

                    xml.append("<running>");

                    if (source.getIdAsInt() == runningTaskId) {
                        xml.append("true");
                    } else {
                        xml.append("false");
                    }

                    xml.append("</running>");
                    xml.append("<progress>");

                    // For a complete source, progress equals total without asking the service, so
                    // count 500 gives progress 500; otherwise the service's number of completed
                    // messages is shown.
                    if (complete) {
                        xml.append(count);
                    } else {
                        xml.append(service.getNumberComplete(session, source));
                    }

                    xml.append("</progress>");

                    xml.append("<archived>");
                    xml.append(service.getNumberArchived(session, source));
                    xml.append("</archived>");

                    xml.append("<total>");
                    xml.append(count);
                    xml.append("</total>");

                    xml.append("</source>");
                } finally {
                    // The release runs for each source in turn, so no lock is held from one loop
                    // pass into the next.
                    ImportService.releaseImportSource(source);
                }
            }

            xml.append("</sources>");
        }

        xml.append("</data>");

        return xml.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.AjaxAction#isDOMResponse()
     */
    @Override
    public boolean isDOMResponse() {
        // Returns true, matching the XML document with a single data root that handleAjax builds.
        return true;
    }
}
