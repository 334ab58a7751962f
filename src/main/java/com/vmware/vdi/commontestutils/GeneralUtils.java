/*
 * Provides two static helpers: a text dump of the name, state and stack frames of each thread
 * reported by the JVM's thread management bean, and a check of a string against a comma-separated
 * list of patterns in which '?' stands for any one character.
 */
package com.vmware.vdi.commontestutils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtils {
   /**
    * Method to get Stack_trace of active threads
    */
   public static synchronized String getThreadStackTracesAsString() {
      StringBuilder dump = new StringBuilder();
      ThreadMXBean bean = ManagementFactory.getThreadMXBean();
      // Each stack is capped at 100 frames, and a thread that has ended by this call yields a null
      // entry, which the loop skips.
      ThreadInfo[] threadInfos = bean.getThreadInfo(bean.getAllThreadIds(), 100);
      for (ThreadInfo ti : threadInfos) {
         if (ti != null) {
            dump.append("\"");
            dump.append(ti.getThreadName());
            dump.append("\"");
            dump.append("\n");

            Thread.State state = ti.getThreadState();
            dump.append("    thread state:" + state);
            dump.append("\n");

            StackTraceElement[] stes = ti.getStackTrace();
            for (StackTraceElement ste : stes) {
               dump.append("      at " + ste);
               dump.append("\n");
            }
            dump.append("\n");
         }
      }
      return dump.toString();
   }

   /**
    * It will match the specified wildcard pattern on the string
    * @param pattern - "E?P,T?T"
    * @param path - "ETP"
    * @return true - matches else false
    */
   public static boolean globWildCardCheck(String pattern, String path) {
      if (pattern == null || path == null) {
         return false;
      }
      String regex = pattern;
      // Only '?' is translated; any other regex characters keep their regex meaning, so "E?P,T?T"
      // becomes the alternatives "E.P" and "T.T".
      regex = regex.replace('?', '.');
      String splitStrings[] = regex.split("\\,");
      for (int i=0; i < splitStrings.length; i++) {
         Pattern pat = Pattern.compile(splitStrings[i]);
         Matcher matcher = pat.matcher(path);
         // find() matches anywhere in path, so "E.P" also matches "XETPY"; the first matching
         // alternative returns true.
         if (matcher.find()) {
            return true;
         }
      }
      return false;
   }
}
