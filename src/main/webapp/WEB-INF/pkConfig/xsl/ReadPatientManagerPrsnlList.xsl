<?xml version="1.0"?>
<!-- ReadPatientManagerPrsnlList(Key) reply to personnel: each Prsnl as a Personnel under the root. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <ReplyMessage><xsl:copy-of select="Status"/>
      <xsl:for-each select="Payload/Prsnls/Prsnl"><Personnel><xsl:copy-of select="*"/></Personnel></xsl:for-each>
    </ReplyMessage>
  </xsl:template>
</xsl:stylesheet>
