<?xml version="1.0"?>
<!-- ReadPatientManagerPrsnlList reply to the user's details: each Prsnl as a User, positions kept. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <ReplyMessage><xsl:copy-of select="Status"/>
      <xsl:for-each select="Payload/Prsnls/Prsnl"><User><xsl:copy-of select="*"/></User></xsl:for-each>
      <xsl:copy-of select="Payload/Positions"/>
    </ReplyMessage>
  </xsl:template>
</xsl:stylesheet>
