<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AboutHomeAction: the AboutBean in fenmeto.about.bean. --%>
<h2>About</h2>
<c:set var="about" value="${requestScope['fenmeto.about.bean']}"/>
<table>
<tr><td>Application version:</td><td><c:out value="${about.appVersion}"/></td></tr>
<tr><td>Database version:</td><td><c:out value="${about.dbVersion}"/></td></tr>
<tr><td>Licence type:</td><td><c:out value="${about.licenceType}"/></td></tr>
<tr><td>Licence key:</td><td><c:out value="${about.licenceKey}"/></td></tr>
<tr><td>Product key:</td><td><c:out value="${about.productKey}"/></td></tr>
<tr><td>Installed:</td><td><c:out value="${about.inceptDate}"/></td></tr>
<tr><td>Java version:</td><td><c:out value="${about.javaVersion}"/></td></tr>
<tr><td>Install path:</td><td><c:out value="${about.installPath}"/></td></tr>
<tr><td>Disk space:</td><td><c:out value="${about.usableSpaceGB}"/> GB free of <c:out value="${about.totalSpaceGB}"/> GB</td></tr>
</table>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
