<#-- The items as one item pool (the XML pool format, which geck.xsd describes). -->
<item_pool>
<#list items as item>
    <item ident="${item.identity?xml}">
<#list item.contentAreaMemberships as membership>
        <content_area>${membership.contentArea?xml}</content_area>
</#list>
<#list item.metadataKeys as key>
        <metadata name="${key?xml}">${item.getMetadataValue(key)?xml}</metadata>
</#list>
    </item>
</#list>
</item_pool>
