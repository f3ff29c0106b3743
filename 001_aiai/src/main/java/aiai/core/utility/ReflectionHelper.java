/*
 * Reflection helpers for copying an object through its copy constructor, estimating a class's size
 * as the total bytes of the class files it reaches, dumping a Domain's field values as text, and
 * finding a field anywhere up a class hierarchy. The size and dump methods walk from a class up
 * its superclass chain, and a visited set makes each class count or print once per call. Copy
 * constructors are cached in a static map shared by all callers.
 */
package aiai.core.utility;

import aiai.core.domain.Domain;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.tools.JavaFileObject;

@SuppressWarnings("unchecked")
public final class ReflectionHelper {

    /**
     * Copy constructors by class, filled lazily by invokeCopyConstructor.
     */
    static final Map<Class<?>, Constructor<?>> constructors = new HashMap<>();

    @SuppressWarnings("resource")
    public static final <T> T invokeCopyConstructor(T obj) {

        Class<?> objClass = obj.getClass();

        try {
            Constructor<?> cons = constructors.get(objClass);
            if (cons == null) {
                // getConstructor finds only a public constructor whose single parameter is exactly
                // the runtime class, so one taking a supertype or declared non-public is not
                // found.
                cons = objClass.getConstructor(objClass);
                constructors.put(objClass, cons);
            }
            return (T) cons.newInstance(obj);
        } catch (Exception e) {
            throw new UnsupportedOperationException(
                    "Could not find a copy constructor for " + objClass.getCanonicalName(), e);
        }
    }

    public static <T> long getClassSize(Class<T> clazz) {
        ClassLoader classLoader = clazz.getClassLoader();
        // Bootstrap classes and primitive types have a null loader and count as zero bytes.
        if (classLoader == null) {
            // stock class
            return 0L;
        }
        // Reads the class's own .class resource, named by simple name plus ".class" relative to
        // its package, and sums the bytes read until read returns no more; if the resource cannot
        // be opened or read, the catch makes the size 0.
        try (InputStream stream = clazz.getResourceAsStream(//
                clazz.getSimpleName() + JavaFileObject.Kind.CLASS.extension)) {
            byte[] buffer = new byte[16556];
            int len = stream.read(buffer);
            long sum = 0;
            while (len > 0) {
                sum += len;
                len = stream.read(buffer);
            }
            return sum;
        } catch (Exception e) {
            System.out.println(clazz.getCanonicalName() + ": error");
            e.printStackTrace();
            return 0;
        }
    }

    private static <T> long getFieldSize(Set<Class<?>> visited, Class<T> clazz) {
        // getFields returns public fields only, inherited ones included, so the types of
        // non-public fields are not counted.
        Field[] fields = clazz.getFields();
        long sum = 0;

        for (Field f : fields) {
            // arrays are measured by their element type
            Class<?> fclass = f.getType();
            // For example a long[][] field is measured as long, which has no loader and adds 0.
            while (fclass.isArray()) {
                fclass = fclass.getComponentType();
            }
            // The shared visited set stops recursion on cycles, e.g. a class with a field of its
            // own type is counted once.
            sum += getHierarchySize(visited, fclass);
        }
        return sum;
    }

    private static <T> long getHierarchySize(Set<Class<?>> visited, Class<T> clazz) {
        // this traverses up the hierarchy, skipping classes already visited
        long sum = 0;
        Class<?> c = clazz;
        while (c != null) {
            // add returns false for a class already counted, which skips it but still walks on to
            // its superclass.
            if (visited.add(c)) {
                sum += getClassSize(c) + getFieldSize(visited, c);
            }
            c = c.getSuperclass();
        }
        return sum;
    }

    public static <T> long getFullSize(Class<T> clazz) {
        Set<Class<?>> visited = new HashSet<>();
        return getHierarchySize(visited, clazz);
    }

    private static <T> void getFieldValues(StringBuilder sb, Class<T> clazz, Domain domain) {
        // getDeclaredFields includes private and static fields but not inherited ones; those are
        // printed when the walk reaches their declaring class.
        Field[] fields = clazz.getDeclaredFields();

        for (Field f : fields) {
            try {

                // Needed to read private fields; for a static field get ignores the object passed.
                f.setAccessible(true);

                String fieldName = f.getName();
                Object newObj = f.get(domain);
                Class<?> fclass = f.getType();
                if (fclass.isArray()) {
                    if (fieldName.contains("hashes")) {
                        // hash arrays are elided
                        sb.append(fieldName).append(": [...],\n");
                    } else {
                        sb.append(fieldName).append(": [\n");
                        recurseArray(sb, fclass.getComponentType(), newObj);
                        sb.append("],").append("\n");
                    }
                } else {
                    // Non-array values print through append(Object), so null prints as "null" and
                    // objects use their toString.
                    sb.append(fieldName).append(":").append(newObj).append(",\n");
                }
            } catch (Exception e) {
                // A field that cannot be read prints a stack trace and is skipped, so the dump
                // carries on.
                e.printStackTrace();
            }
        }
    }

    private static void recurseArray(StringBuilder sb, Class<?> childType, Object newObj) {
        // Null arrays, including null rows inside a multi-dimensional array, print as "null".
        if (newObj == null) {
            sb.append("null");
            return;
        }
        // Multi-dimensional arrays are unwrapped one level at a time, each row in its own
        // brackets, until the element type is primitive or an object type.
        if (childType.isArray()) {
            Object[] vals = (Object[]) newObj;
            for (Object val : vals) {
                sb.append("[\n");
                recurseArray(sb, childType.getComponentType(), val);
                sb.append("],\n");
            }
        } else {
            // The canonical name of a primitive component type is its keyword, which selects the
            // matching primitive array cast; every value is followed by a comma, the last one
            // included.
            switch (childType.getCanonicalName()) {
                case "float":
                    float[] vals = (float[]) newObj;
                    for (float val : vals) {
                        sb.append(val).append(",");
                    }
                    break;
                case "short":
                    short[] vals2 = (short[]) newObj;
                    for (short val : vals2) {
                        sb.append(val).append(",");
                    }
                    break;
                case "long":
                    long[] vals3 = (long[]) newObj;
                    for (long val : vals3) {
                        // Longs print as bit patterns, e.g. 5 gives "0b101," and -1 gives "0b"
                        // followed by 64 ones.
                        sb.append("0b").append(Long.toBinaryString(val)).append(",");
                    }
                    break;
                case "char":
                    char[] vals4 = (char[]) newObj;
                    for (char val : vals4) {
                        sb.append(val).append(",");
                    }
                    break;
                case "byte":
                    byte[] vals5 = (byte[]) newObj;
                    for (byte val : vals5) {
                        sb.append(val).append(",");
                    }
                    break;
                case "int":
                    int[] vals6 = (int[]) newObj;
                    for (int val : vals6) {
                        sb.append(val).append(",");
                    }
                    break;
                case "double":
                    double[] vals7 = (double[]) newObj;
                    for (double val : vals7) {
                        sb.append(val).append(",");
                    }
                    break;
                case "boolean":
                    boolean[] vals8 = (boolean[]) newObj;
                    for (boolean val : vals8) {
                        sb.append(val).append(",");
                    }
                    break;
                default:
                    // Any non-primitive element type is read as Object[] and each element printed
                    // with its toString.
                    Object[] vals9 = (Object[]) newObj;
                    for (Object val : vals9) {
                        sb.append(val).append(",");
                    }
                    break;
            }
        }
    }

    private static void dumpClassHierarchy(StringBuilder sb, Set<Class<?>> visited, Domain domain) {
        // this traverses up the hierarchy, skipping classes already visited
        sb.append("[");
        // Starts at the runtime class and ends at Object, giving output like "[pkg.D:
        // {x:1,\n},java.lang.Object: {},],\n".
        Class<?> c = domain.getClass();
        while (c != null) {
            if (visited.add(c)) {
                sb.append(c.getCanonicalName()).append(": {");
                getFieldValues(sb, c, domain);
                sb.append("},");
            }
            c = c.getSuperclass();
        }
        sb.append("],");
        sb.append("\n");
    }

    public static String dumpDomain(Domain domain) {
        StringBuilder sb = new StringBuilder();
        // A fresh visited set per call, so every class in the chain is printed.
        Set<Class<?>> visited = new HashSet<>();
        dumpClassHierarchy(sb, visited, domain);
        return sb.toString();
    }

    public static Field getNamedField(Class<?> clazz, String fieldName) {
        Class<?> tmpClass = clazz;
        // Searches declared fields from clazz up through its superclasses, so private inherited
        // fields are found and the most derived declaration of a name wins; returns null when no
        // class declares it, and the field returned is not made accessible.
        while (tmpClass != null) {
            try {
                Field f = tmpClass.getDeclaredField(fieldName);
                if (f != null) {
                    return f;
                }
            } catch (NoSuchFieldException e) {
                // no prob, move on
            }
            tmpClass = tmpClass.getSuperclass();
        }

        return null;
    }

}
