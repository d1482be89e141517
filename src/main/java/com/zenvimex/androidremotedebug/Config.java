package com.zenvimex.androidremotedebug;

/*
    * Config
    *
    * Server app config
    *
    */
public class Config {

    /* Enable/disable logs */
    public static final boolean LOG_ENABLED = true;
}
