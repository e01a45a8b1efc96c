<?xml version="1.0"?>
<!-- Codigent code sets reply (CodeSetNumber, Codes/Code) to the CodeSet form: Id, SyncKey, CodeValue. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <ReplyMessage><xsl:copy-of select="Status"/><Payload>
      <xsl:for-each select="Payload/CodeSets/CodeSet"><CodeSet><Id><xsl:value-of select="CodeSetNumber"/></Id><SyncKey>1</SyncKey>
        <xsl:for-each select="Codes/Code"><CodeValue><CodeValueId><xsl:value-of select="Value"/></CodeValueId><Mnemonic><xsl:value-of select="Meaning"/></Mnemonic><Display><xsl:value-of select="Display"/></Display></CodeValue></xsl:for-each>
      </CodeSet></xsl:for-each>
    </Payload></ReplyMessage>
  </xsl:template>
</xsl:stylesheet>
