<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%-- View of ExcludedFolderEditAction (/folder.edit); precompiled as excluded_005ffolder_005fform_jsp. --%>
<%-- Rows post paired path and publicFolderExclusion fields to ExcludedFolderSaveBulkAction (/folder.save). --%>
<c:set var="folders" value="${requestScope['fenmeto.folder.list']}"/>
<c:set var="publicfolders" value="${requestScope['fenmeto.public.folder.list']}"/>

<script language="javascript">
	function delFolder(id) {
		if(confirm("Are you sure you want to remove this folder configuration?")) {
			go('<html:rewrite page="/folder.delete.syn"/>?id=' + id);
		}
	}
	function restore() {
		if(confirm("Restore folder exclusions to factory default?\n\nThis will remove all custom configurations")) {
			go('<html:rewrite page="/folder.restore.syn"/>');
		}
	}	
</script>

<form action="folder.save.syn" method="post">
<table width="100%" border="0" cellpadding="4" cellspacing="0">
	<tr>
		<td class="sub" colspan="2">
			Excluded Folders are mail folders within an Exchange mailbox which are excluded from archival.  
			<br/>
			Folders must be specified with their <b>FULL PATH</b> from the root of the mailbox.
			<br/>
			For example: <b>Inbox/Sub Folder/Sub Folder</b>
		</td>
	</tr>	
	
	<tr>
		<td class="subheader" colspan="2">
			<img src="images/safe_into_icon.gif" border="0" align="top"/>
			One-Time Backup Exclusions (Default settings should not be removed)
		</td>
	</tr>	

	<tr>
		<td valign="top">
			<table width="100%" border="0" cellpadding="4" cellspacing="0">
			<c:choose>
				<c:when test="${empty folders}">
					<tr>
						<td colspan="2">
							No folders defined for one-time backup exclusion
						</td>
					</tr>			
				</c:when>
				<c:otherwise>
					<c:forEach var="folder" items="${folders}">
					<tr>
						<td valign="middle" nowrap="nowrap">
							<input type="hidden" name="publicFolderExclusion" value="false"/>
							<img 
								id="imgExcluded"
								src="images/folder.gif" 
								alt="Excluded" 
								title="Excluded" 
								border="0" 
								align="absmiddle"/> 
								<input type="text" name="path" size="60" value="<c:out value="${folder.name}"/>"/>	
						</td>
						<td valign="middle" align="left" width="100%" nowrap="nowrap">
							<img 
								id="imgExcluded"
								src="images/delete.gif" 
								alt="Remove" 
								title="Remove" 
								border="0" 
								align="top"/>
							<a href="javascript:void(delFolder(<c:out value="${folder.id}"/>));" class="body">Delete</a>					
						</td>
					</tr>	
					</c:forEach>
				</c:otherwise>
			</c:choose>
			<tr>
				<td colspan="2" valign="middle" align="left">
					<img 
						id="imgExcluded"
						src="images/add.gif" 
						alt="New Exclusion" 
						title="New Exclusion" 
						border="0" 
						align="absmiddle"/> 	
						<input type="hidden" name="publicFolderExclusion" value="false"/>		
						<input type="text" size="60" name="path"/>
				</td>
			</tr>					
			</table>
		</td>
		<td valign="top" align="right">
			<fieldset style="width:160px;padding:4px;text-align:left" class="sub">
				<legend>
					Restore Defaults
				</legend>
				If you would like to restore the original exclusion settings 
				created during installation simply 
				<img 
					id="imgExcluded"
					src="images/redo.gif" 
					alt="Restore Defaults" 
					title="Restore Defaults" 
					border="0" 
					align="absmiddle"/> 			
				<a href="javascript:void(restore());" class="body">Restore Defaults</a>				
			</fieldset>
		</td>		
	</tr>		
	<%-- public folder exclusions are not listed on this page --%>																		
	<tr>
		<td colspan="2" valign="top" align="right">
			<%-- --%>
			<input type="submit" class="nav bold" value="Save"/>
		</td>
	</tr>	
</table>
</form>