package aiai.gui.menus.optionprovider;

import aiai.Context;

public enum OptionAccessType {
    ALWAYS,         // everyone should have access; no need for role
    ADVANCED,       // for intermediate users of the app; possibly useful, but not critical
    ANY_DEV,        // at least some aspect of development is required; but not which specific type
    GAME_DEV,       // available for game design
    AI_DEV,         // features useful for AI development
    /**
     * Only SUPER_USER is granted NEVER.
     */
    NEVER;

    /**
     * The role is read from Context "userRole", and a missing or empty value means USER. An
     * unknown name makes valueOf throw; that is printed and treated as no access, which hides even
     * ALWAYS options.
     */
    public boolean isAccessible() {
        try {
            String roleName = (String)Context.get("userRole");
            Role role = (roleName != null && !roleName.isEmpty()) ?
                    Role.valueOf(roleName) : Role.USER;
            if(!role.canAccess(this)) return false;
        } catch(Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }
}
