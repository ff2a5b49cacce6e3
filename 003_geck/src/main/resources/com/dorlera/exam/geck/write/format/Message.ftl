<#-- One line per message, inside the <messages> element that XMLMessagePersister writes. -->
<#list messages as message>
        <message priority="${message.priority}" source="${message.messageSource!"ANONYMOUS"}"<#if message.lineNumber??> line="${message.lineNumber?c}" column="${message.colNumber?c}"</#if>>${(message.text!"")?xml}</message>
</#list>
