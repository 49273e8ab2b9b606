<%-- The root URL leads to the start-up router. --%>
<jsp:forward page="/init.syn"/>
