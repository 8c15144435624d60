/*
 * Maps numeric avatar ids to drawable resources. getResById finds the resource for an id.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.dorlevio.unfilmpourcesoir.R;

public enum Avatar {
    AVATAR(0, R.drawable.avatar_av),
    AVATAR_STAR_WARS_BOOBA(1, R.drawable.avatar_bb),
    AVATAR_BREAKING_BAD(2, R.drawable.avatar_bkb),
    AVATAR_HP(3, R.drawable.avatar_hp),
    AVATAR_STAR_WARS_JEDI(4, R.drawable.avatar_jd),
    AVATAR_STAR_WARS_PILOTE(5, R.drawable.avatar_st),
    AVATAR_PULP_FICTION_BLACK(6, R.drawable.avatar_plf),
    AVATAR_PULP_FICTION_VINCENT(7, R.drawable.avatar_vincent),
    AVATAR_ZOMBIE(8, R.drawable.avatar_zombie),
    AVATAR_RICK(9, R.drawable.avatar_rick),
    AVATAR_MIN(10, R.drawable.avatar_min);

    public int id;
    /**
     * Both fields are public and non-final, so code outside the enum can read and change them
     * directly.
     */
    public int res;

    Avatar(int id, int res) {
        this.id = id;
        this.res = res;
    }

    public static int getResById(int id) {
        // Walks values() in a linear search. An unknown id, for example 42, falls back to AVATAR's
        // drawable instead of failing.
        for (Avatar avatar : Avatar.values()) {
            if (avatar.id == id) {
                return avatar.res;
            }
        }
        return AVATAR.res;
    }
}
