<?xml version="1.0"?>
<!-- Codigent ReadHUPL/ReadHPL reply to patients: each Person of the list as a Patient. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <ReplyMessage><xsl:copy-of select="Status"/>
      <xsl:for-each select="Payload/PatientManagerList/*/Person"><Patient><xsl:copy-of select="*"/></Patient></xsl:for-each>
    </ReplyMessage>
  </xsl:template>
</xsl:stylesheet>
