package com.peltero.subhandlers;

/**
 * Panels are accepted without being processed.
 */
public class PanelHandler extends NoopHandler
{
}
