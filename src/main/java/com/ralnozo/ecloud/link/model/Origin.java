package com.ralnozo.ecloud.link.model;

/**
 * Whether a chat is being created or edited. The CurrentChat constructors set it.
 */
public enum Origin {
    CREATE, EDIT
}
