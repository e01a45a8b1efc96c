<?xml version="1.0"?>
<!-- Codigent ReadHUPL/ReadHPL reply to encounters: each Account of the list. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <ReplyMessage><xsl:copy-of select="Status"/>
      <xsl:for-each select="Payload/PatientManagerList/HEL/Account"><xsl:copy-of select="."/></xsl:for-each>
    </ReplyMessage>
  </xsl:template>
</xsl:stylesheet>
