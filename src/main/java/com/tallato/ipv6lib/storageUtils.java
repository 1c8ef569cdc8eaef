/*
 * Keeps the app's settings, target list and private files in one static helper. Settings live in
 * the SharedPreferences file "PrefsFile". Each retrieve method knows a fixed set of keys and falls
 * back to a string-resource default when nothing is saved; each save method commits at once. The
 * target list JSON comes from ipv6App.monitorJsonString, with the bundled resource as a fallback.
 * The file helpers write into the app's files directory and prune old log and target files each
 * time a new file is created.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class storageUtils {

    public static BufferedWriter out = null;
    public static BufferedReader reader = null;
    /**
     * The static fields are set up in the order written, and the settings below depend on this
     * context, so ipv6App must already hold a context when this class is first used.
     */
    static Context c= ipv6App.getContext();

    static SharedPreferences settings = c.getApplicationContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
    /**
     * One shared editor serves every save method. Each save calls commit, so a write is on disk
     * before the method returns.
     */
    static SharedPreferences.Editor editor = settings.edit();

    Resources res = c.getResources();


    public static FilenameFilter logfiles = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // matches needs the whole name to fit: "log_", one or two digits, "_", one or two
            // digits, "_", then four digits. Any extension or suffix makes the name fail.
            return name.matches("^log_\\d{1,2}_\\d{1,2}_\\d{4}");
        }
    };

    public static FilenameFilter targetfiles = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // Only the exact name prefix + "targets" matches, which is the name getDefaultFilename
            // builds; timestamped names have a longer suffix and are not matched.
            return name.matches("^" + c.getResources().getString(R.string.fileprefix)+"targets");
        }
    };



    /**
     * If the in-memory JSON string cannot be parsed, the error is logged and shown, and the
     * bundled resource is used instead.
     */
    public static JSONObject initializeMonitorJsonObjectFromPers () {
        try {
            JSONObject resultJson = new JSONObject(ipv6App.monitorJsonString);
            return resultJson;
        } catch (Resources.NotFoundException e) {
            Log.d("IPv6", c.getResources().getString(R.string.targetListInitError));
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("IPv6", c.getResources().getString(R.string.targetListInitError));
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return initializeMonitorJsonObjectFromRes();
    }

    /**
     * Returns null when the bundled monitorjson resource is missing or is not valid JSON, after
     * showing the error.
     */
    public static JSONObject initializeMonitorJsonObjectFromRes () {
        JSONObject resultJson;
        try {
            resultJson = new JSONObject(c.getResources().getString(R.string.monitorjson));
            return resultJson;
        } catch (Resources.NotFoundException e) {
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Returns null if TargetList rejects the parsed JSON with a JSONException.
     */
    public static TargetList initializeTargetList () {
        TargetList result = null;
        try {
            result = new TargetList(initializeMonitorJsonObjectFromPers());
        } catch (JSONException e) {
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return result;
    }

    public static void saveTargetList() {
        // The key written here is the one retrieveString reads, so the saved list replaces the
        // bundled default on the next read.
        editor.putString("monitorJsonPersistentString", ipv6App.TL.toJsonString());
        editor.commit();
    }

    /**
     * Only the nine keys below are read. Any other key returns 0 without touching the preferences.
     * Each default is parsed from its string resource on every call; FailureCount and
     * focussedTargetPers take their defaults from differently named resources.
     */
    public static int retrieveInt( String key) {
        int result=0;
            if(key.equals("FailureCount"))                { result = settings.getInt(key, (Integer.parseInt(c.getString(R.string.startingFailureCount))));
        } else if(key.equals("focussedTargetPers"))       { result =  settings.getInt("focussedTargetPers", (Integer.parseInt(c.getString(R.string.focussedTargetDef))));
        } else if(key.equals("logretention"))             { result = settings.getInt("logretention",  (Integer.parseInt(c.getString(R.string.logretention))));
        } else if(key.equals("foregroundprobingintervalms"))       { result = settings.getInt("foregroundprobingintervalms", (Integer.parseInt(c.getString(R.string.foregroundprobingintervalms))));
        } else if(key.equals("backgroundprobingintervalms"))       { result = settings.getInt("backgroundprobingintervalms", (Integer.parseInt(c.getString(R.string.backgroundprobingintervalms))));
        } else if(key.equals("gridrefreshintervalms"))   { result = settings.getInt("gridrefreshintervalms", (Integer.parseInt(c.getString(R.string.gridrefreshintervalms))));
        } else if(key.equals("defaultFailureThreshold"))    { result = settings.getInt("defaultFailureThreshold", (Integer.parseInt(c.getString(R.string.defaultFailureThreshold))));
        } else if(key.equals("httpprobeconntmout"))         { result = settings.getInt("httpprobeconntmout", (Integer.parseInt(c.getString(R.string.httpprobeconntmout))));
        } else if(key.equals("httpprobereadtmout"))         { result = settings.getInt("httpprobereadtmout", (Integer.parseInt(c.getString(R.string.httpprobereadtmout))));
        }
        return result;
    }

    /**
     * Handles only these two keys; any other key gives 0.
     */
    public static long retrieveLong( String key) {
        long result=0;
        if(key.equals("postConnChangeSettlingBuffer"))    { result = settings.getLong("postConnChangeSettlingBuffer", Long.parseLong(c.getString(R.string.postConnChangeSettlingBuffer)));
        } else if(key.equals("connChangeTimestamp"))      { result =  settings.getLong("connChangeTimestamp", Long.parseLong(c.getString(R.string.connChangeTimestamp)));
        }
        return result;
    }

    public static String retrieveString (String key) {
        String result="";
        // Falls back to the bundled monitorjson resource; any other key gives "".
        if(key.equals("monitorJsonPersistentString"))     { result = settings.getString("monitorJsonPersistentString", c.getString(R.string.monitorjson));
        }
        return result;
    }

    /**
     * An unknown key returns true rather than reading the preferences.
     */
    public static boolean retrieveBoolean(String key) {
        boolean result = true;
        if(key.equals("notifysoundenabled"))              { result =  settings.getBoolean("notifysoundenabled", Boolean.parseBoolean(c.getString(R.string.notifysoundenabled)));
        } else if(key.equals("notifylightenabled"))       { result =  settings.getBoolean("notifylightenabled", Boolean.parseBoolean(c.getString(R.string.notifylightenabled)));
        } else if(key.equals("notifyvibrateenabled"))     { result =  settings.getBoolean("notifyvibrateenabled", Boolean.parseBoolean(c.getString(R.string.notifyvibrateenabled)));
        } else if(key.equals("ProbingEnabled"))         { result =  settings.getBoolean("ProbingEnabled", Boolean.parseBoolean(c.getString(R.string.ProbingEnabled)));
        } else if(key.equals("hasUploadedOnce"))          { result =  settings.getBoolean("hasUploadedOnce", Boolean.parseBoolean("hasUploadedOnce"));
        } else { result = true ;
        }
        return result;
    }


    /**
     * The save methods accept any key, but a value saved under a key the retrieve methods do not
     * list cannot be read back through them.
     */
    public static boolean saveInt (String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }
    public static boolean saveLong (String key, long value) {
        editor.putLong(key, value);
        return editor.commit();
    }
    public static boolean saveString (String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }
    public static boolean saveBoolean( String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String addSqBrackets(String strIn) {
        Log.d("IPv6", "Inside addSqBrackets");
        // Brackets are stripped before wrapping, so the result always has exactly one pair:
        // "[[::1]" becomes "::1" and then "[::1]".
        String strBrckRem = removeSqBrackets(strIn);
        String strBrckRev = "[" + strBrckRem + "]";
        String strClean = strBrckRev.replaceAll("\\[+","\\[").replaceAll("\\]+", "\\]");
        Log.d("IPv6", "Changing " + strIn + " to " + strBrckRem + " to " + strClean);
        return   strClean;
    }

    public static String removeSqBrackets(String strIn) {
        Log.d("IPv6", "Inside removeSqBrackets");
        // Removes every bracket, not only those at the ends: "a[b]c" becomes "abc".
        String strClean = strIn.replaceAll("\\[+", "").replaceAll("\\]+", "");
        Log.d("IPv6", "Changing " + strIn + " to " + strClean);
        return  strClean;
    }


    public static void createFileOnDevice(String FILENAME) throws IOException {
        // Opening in MODE_PRIVATE creates the file or empties an existing one; trimFile relies on
        // this to clear a file before writing it again.
        FileOutputStream fos = c.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        fos.close();
    }

    public static void writeToFile (String FILENAME, String message, int mode) throws IOException {
        // Old files are pruned only when this call creates a new file, so pruning runs once per
        // new file name rather than on every write.
        if(!fileExists(FILENAME)) {
            createFileOnDevice(FILENAME);
            removeFilesOlderThan(retrieveInt("logretention"));
        }
        // The mode decides whether the message is added to the end, as with MODE_APPEND, or
        // replaces the contents, as with MODE_PRIVATE.
        FileOutputStream fos = c.openFileOutput(FILENAME, mode);
        fos.write(message.getBytes());
        fos.close();
    }
    public static int lenOf(String FILENAME) {
        int result=0;
        File dirFile = c.getFilesDir();
        File[] filelist = dirFile.listFiles();
        // Searches the files directory by exact name and returns the size in bytes, or 0 when no
        // file has that name.
        for (int i = 0; i < filelist.length; i++) {
            if(filelist[i].getName().equals(FILENAME)) {
                result = (int) filelist[i].length();
                break;
            }
        }
        return result;
    }

    public static String readFromFile (String FILENAME, int numberOfBytes) throws IOException {
        if(!fileExists(FILENAME)) {
        }
        byte[] b = new byte[numberOfBytes];
        // Reads once from the start of the file into a buffer of the requested size and decodes it
        // with the platform default charset.
        FileInputStream fis = c.openFileInput(FILENAME);
        fis.read(b);
        fis.close();
        return new String(b);
    }
    public static void trimFile (String FILENAME, int numberOfBytes) throws IOException {
        // Keeps the first numberOfBytes bytes: it reads them, empties the file, then appends them.
        // The file already exists by then, so writeToFile does not prune.
        String a=readFromFile(FILENAME,numberOfBytes);
        createFileOnDevice(FILENAME);
        writeToFile(FILENAME, a, Context.MODE_APPEND);
    }

    private static boolean fileExists(String FILENAME) throws IOException {
        // Checks the app's private file list for an exact name; the log messages say "Log"
        // whatever kind of file is checked.
        List<String> files = Arrays.asList(c.fileList());
        Set<String> set = new HashSet<String>(files);
        if(set.contains(FILENAME)) {
            Log.d("IPv6", "Log Exists!");
            return true;
        }
        Log.d("IPv6", "Log DOES NOT Exist!");
        return false;
    }


    // retention is in days
    private static void removeFilesOlderThan(int retention) {
        File dirFile = c.getFilesDir();
        File[] filelist = dirFile.listFiles(logfiles);
        for (int i = 0; i < filelist.length; i++) {
            // Retention in days is turned into milliseconds at 86400000 per day, so 7 gives
            // 604800000. A log is deleted only when its age is strictly greater than that.
            if ( ( timeUtils.currTime()-filelist[i].lastModified() ) > (retention * 86400000L) ) {
                Log.d("IPv6", "Deleting old log "+ filelist[i].getName());
                    filelist[i].delete();
            }
        }
        // The same age rule then applies to the one target file that targetfiles matches.
        filelist = dirFile.listFiles(targetfiles);
        for (int i = 0; i < filelist.length; i++) {
            if ( ( timeUtils.currTime()-filelist[i].lastModified() ) > (retention * 86400000L) ) {
                Log.d("IPv6", "Deleting old target files "+ filelist[i].getName());
                filelist[i].delete();
            }
        }
    }

    public static String getDefaultFilename() {
        // This name is exactly what the targetfiles filter matches, so it is the target file that
        // pruning can remove.
        return     (c.getResources().getString(R.string.fileprefix)+"targets");
    }

    public static String getTimestampedFilename() {
        // The underscore and the suffix from timeUtils.mdyhms() keep these names outside the
        // targetfiles filter, so pruning leaves them in place.
        return     c.getResources().getString(R.string.fileprefix)+"targets_"+ timeUtils.mdyhms();
    }
}
