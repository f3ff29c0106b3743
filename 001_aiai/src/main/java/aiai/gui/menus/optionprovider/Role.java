/*
 * Defines the selectable user roles, each with a display name, a description and the set of option
 * access types it unlocks. OptionAccessType.isAccessible finds the stored role by constant name
 * through Role.valueOf.
 */
package aiai.gui.menus.optionprovider;

import java.util.EnumSet;

public enum Role {
    USER("User", "I just want to play games",
            EnumSet.of(OptionAccessType.ALWAYS)),
    PRO("Pro", "I want to play and analyse games",
            EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED)),
    GAME_DEV("Game Designer", "I want to play, analyse, and debug games",
            EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED, OptionAccessType.GAME_DEV,
                    OptionAccessType.ANY_DEV)),
    AI_DEV("AI Developer", "I want to analyse, and debug AIs",
            EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED, OptionAccessType.AI_DEV,
                    OptionAccessType.ANY_DEV)),
    /**
     * The only role whose set includes NEVER, so options marked NEVER show up only for this role.
     */
    SUPER_USER("Superuser", "Give me everything",
            EnumSet.of(OptionAccessType.ALWAYS, OptionAccessType.ADVANCED, OptionAccessType.GAME_DEV,
                    OptionAccessType.AI_DEV, OptionAccessType.ANY_DEV, OptionAccessType.NEVER));
    ;

    public final String description;
    public final EnumSet<OptionAccessType> accessibleTypes;
    public final String role;

    Role(String role, String description, EnumSet<OptionAccessType> accessibleTypes) {
        this.description = description;
        this.role = role;
        this.accessibleTypes = accessibleTypes;
    }

    /**
     * Plain membership test, e.g. PRO can access ADVANCED but not ANY_DEV.
     */
    public boolean canAccess(OptionAccessType type) {
        return accessibleTypes.contains(type);
    }
}
