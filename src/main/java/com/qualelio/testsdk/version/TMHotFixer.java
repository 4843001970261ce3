/*
 * Loads hot-fix dex patches from the app's files directory by putting their dex elements in front
 * of the app PathClassLoader's internal list, so classes in a patch are found before the built-in
 * ones. loadHotFixFile lists the directory, and setPatchList sorts the files by modification time
 * and sorts them by suffix into the static apkPatch and dexList. loadDexFileHandler then wraps
 * each dex in a DexClassLoader, reads both loaders' pathList.dexElements by reflection, joins them
 * with the patch first, and writes the result back. Classes already loaded are not replaced, so
 * this must run before patched classes are first used. The static state builds up across calls.
 */
package com.qualelio.testsdk.version;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class TMHotFixer {

    /**
     * 热更新 fix 补丁的加载
     */
    private static final String TAG = "QUALELIO_HOT_FIXER";

    /**
     * Subdirectory of the files dir used by getPatchCachePath().
     */
    public static String optimizedPath = null;

    /**
     * After the ascending sort, the last matching file is assigned here, so this holds the newest
     * _tmhotfix.apk.
     */
    private static File apkPatch = null;
    /**
     * Never cleared in this class, so each loadHotFixFile call appends the same files again.
     */
    private static final ArrayList<File> dexList = new ArrayList<>();

    /**
     * The dir which store the hot fix patch file.
     */
    public static String getPatchPath(Context context) {
        // Patches are read directly from filesDir, which is also the cache directory when
        // optimizedPath is empty.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Example: optimizedPath "odex" gives filesDir + "/odex"; null or empty gives filesDir itself.
     */
    public static String getPatchCachePath(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        if (!TextUtils.isEmpty(optimizedPath)) {
            path = path + "/" + optimizedPath;
        }
        return path;
    }

    /**
     * 加载本地目录热更新 dex/apk 文件.
     * @param context 用于操作
     */
    public static void loadHotFixFile(Context context) {
        String patchPath = getPatchPath(context);
        File path = new File(patchPath);
        if (path.exists()) {
            File[] fileList = path.listFiles();
            // listFiles() returns null when the path is not a readable directory; an empty array
            // still continues and is reported as "no file" later.
            if (fileList != null) {
                setPatchList(fileList);
                loadPatchFileHandler(context);
            } else {
                Log.d(TAG, "======DEX OR APK FILE EMPTY!!!" + patchPath + "======");
            }
        } else {
            Log.d(TAG, "======DEX DIR NOT EXITS!!!======");
        }
    }

    private static void setPatchList(File[] fileList) {
        if (fileList.length > 1) {
            // Sorts by lastModified, oldest first. Each dex is later put in front of the current
            // list, so the newest dex ends up first and wins.
            Arrays.sort(fileList, (lhs, rhs) -> {
                if (lhs.lastModified() == rhs.lastModified()) {
                    return 0;
                } else if (lhs.lastModified() > rhs.lastModified()) {
                    return 1;
                } else {
                    return -1;
                }
            });
        }

        for (File item : fileList) {
            // Suffix matching is case-sensitive, and files with other names are ignored.
            if (item.getName().endsWith("_tmhotfix.apk")) {
                apkPatch = item;
            } else if (item.getName().endsWith("_tmhotfix.dex")) {
                dexList.add(item);
            }
        }
    }

    private static String getDexOptimizedPath(Context context) {
        String path = getPatchCachePath(context);
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // Returns an empty string when the directory cannot be created; DexClassLoader
                // then receives it as the optimized directory.
                return "";
            }
        }
        return dir.getAbsolutePath();
    }

    private static void loadPatchFileHandler(Context context) {
        if (dexList.size() == 0 && apkPatch == null) {
            Log.d(TAG, "======NO DEX OR APK FILE!!!======");
            return;
        }

        //加载dex文件
        loadDexFileHandler(context);
    }


    private static void loadDexFileHandler(Context context) {
        try {
            // 将所有的 dex 文件添加到 dexElements 里面
            final PathClassLoader pathLoader  = (PathClassLoader) context.getClassLoader();
            for (File dex : dexList) {
                Log.d(TAG, "======加载dex文件："+ dex.getAbsolutePath() +"======");

                // The new DexClassLoader's list holds only this dex, so the merged array is [patch
                // elements…, current app elements…].
                Object dexElements = combineArray(
                        getDexElements(
                                getPathList(
                                        new DexClassLoader(
                                                dex.getAbsolutePath(),
                                                getDexOptimizedPath(context),
                                                null,
                                                pathLoader
                                        )
                                )
                        ),
                        getDexElements(
                                getPathList(pathLoader)
                        )
                );

                for (int i = 0; i < Array.getLength(dexElements); ++i) {
                    Log.d(TAG, "obj in new dex elements: " + Array.get(dexElements, i));
                }

                // 替换成合成数组
                Object pathList = getPathList(pathLoader);
                setField(pathList, pathList.getClass(), dexElements);
            }
        } catch (Exception e) {
            Log.d(TAG, "======LOAD DEX FAIL!!!======");
            e.printStackTrace();
        }
    }

    // 把当前加载的 dex 文件添加到所有 dex 文件合集的前面
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        // The element type comes from the left array, so both arrays must hold the same type.
        // Example: 1 patch element plus 3 app elements gives a length-4 array with the patch at
        // index 0.
        Class<?> componentType = arrayLhs.getClass().getComponentType();
        int lhsLength = Array.getLength(arrayLhs);
        int rhsLength = Array.getLength(arrayRhs);
        int mergedLength = lhsLength + rhsLength;
        Log.d(TAG, "merged Dex Elements length: " + mergedLength);
        Object result = Array.newInstance(componentType, mergedLength);
        System.arraycopy(arrayLhs, 0, result, 0, lhsLength);
        System.arraycopy(arrayRhs, 0, result, lhsLength, rhsLength);
        return result;
    }


    /**
     * getDeclaredField ignores inherited fields, so pathList is looked up on BaseDexClassLoader,
     * which PathClassLoader and DexClassLoader both extend.
     */
    private static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException,
            NoSuchFieldException, IllegalAccessException{
        return getField(baseDexClassLoader,
                Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Uses the runtime class of the pathList object, which must itself declare dexElements.
     */
    private static Object getDexElements(Object pathList) throws NoSuchFieldException,
            IllegalAccessException {
        return getField(pathList, pathList.getClass(), "dexElements");
    }

    private static Object getField(Object obj, Class<?> cl, String field)
            throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = cl.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    /**
     * The field name is fixed as "dexElements", so this can only replace that field on the given
     * class.
     */
    private static void setField(Object obj, Class<?> cl, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = cl.getDeclaredField("dexElements");
        declaredField.setAccessible(true);
        declaredField.set(obj, value);
    }

}
