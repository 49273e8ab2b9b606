/*
 * Role names as plain strings: SYSTEM plus three levels, each with a maintenance variant named as
 * the level with _MAINTENANCE appended.
 */
package com.fenmeto.everymail.journal.web.config;

public final class Roles {

    public static final String SYSTEM = "SYSTEM";

    public static final String EXPERT_MAINTENANCE = "EXPERT_MAINTENANCE";
    public static final String EXPERT = "EXPERT";

    public static final String NORMAL_MAINTENANCE = "NORMAL_MAINTENANCE";
    public static final String NORMAL = "NORMAL";

    public static final String TRIAL_MAINTENANCE = "TRIAL_MAINTENANCE";
    public static final String TRIAL = "TRIAL";

}
