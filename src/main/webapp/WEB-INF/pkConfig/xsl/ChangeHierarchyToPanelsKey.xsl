<?xml version="1.0"?>
<!-- Lab panel reply (GetLabPanels2) to what the panel definition handler reads: the sub-panels under a Success status. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*"><xsl:copy><Status>Success</Status><xsl:copy-of select="*"/></xsl:copy></xsl:template>
</xsl:stylesheet>
