package com.quadadex.coachjournal;

/**
 * DataBinding-library generates this class containing link to all variables used in xml layout.
 */
public class BR {
    /**
     * Id 0 means all bindable properties; no layout variables are declared.
     */
    public static final int _all = 0;
}
