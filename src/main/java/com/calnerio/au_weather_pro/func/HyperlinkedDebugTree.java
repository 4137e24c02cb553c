/*
 * Plugs into Timber as its debug tree and changes only how each message's tag is built from the
 * caller's stack frame; everything else comes from Timber.DebugTree.
 */
package com.calnerio.au_weather_pro.func;

import timber.log.Timber;

/**
 * Debug log tree whose tag is the calling source line, e.g. "(Station.java:451)#loadSummary", which
 * log viewers turn into a link to the code.
 */
public class HyperlinkedDebugTree extends Timber.DebugTree {
    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return "(" + element.getFileName() + ":" + element.getLineNumber() + ")#" + element.getMethodName();
    }
}
