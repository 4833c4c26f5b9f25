/*
 * Shared short codes that classify journal log events as normal, alarm or error.
 */
package nl.velretra.aims.atricom.logging;

public interface JournalLogEventTypes
{
   /**
    * Interface fields are implicitly public, static and final, so implementing classes can use
    * these codes unqualified.
    */
   final static short JNL_NORMAL_EVT = 1; 
   final static short JNL_ALARM_EVT = 2; 
   final static short JNL_ERROR_EVT = 3; 
}
