package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * Outcome of a parental password change or entry.
 */
public enum PasswordResult {
    PASSWORD_OK, PASSWORD_WRONG, PASSWORD_NOT_CONFIRM, PASSWORD_EMPTY, PASSWORD_BLOCKED
}
