/*
 * Carries one news entry's title and body for the launcher's news list.
 */
package com.talnevia.launcher;

public final class LauncherNewsItem
{
    public String title;
    public String body;
}
