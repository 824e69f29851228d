/*
 * Holds one process-wide Logger, starting as LoggerDefault, which setLogger replaces for every
 * later getLogger caller.
 */
package com.velleno.rasa.utils.photoview.log;

/**
 * 控制LOG输出的类，类比与android.util.Log
 * 
 * @see Logger
 * @see LoggerDefault
 * 
 */
final public class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger logger) {
        LogManager.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
