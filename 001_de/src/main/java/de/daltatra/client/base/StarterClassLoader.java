/*
 * Defines classes under one package prefix in this loader and delegates every other name to the
 * system class loader. loadClass checks the prefix and reuses a class this loader already defined;
 * otherwise findClass reads the .class bytes through loadClassData and defines them here. Classes
 * under the prefix that are loaded this way therefore share this loader.
 */
package de.daltatra.client.base;

import java.io.InputStream;

public class StarterClassLoader extends ClassLoader {
    /** XOR mask that Decode.main applies to the bytes it prints; this loader reads the plain classes on the class path. */
    public static int magic = 0;

    protected String pkgRoot;

    /**
     * root must be non-empty, or IllegalArgumentException is thrown. A trailing dot is added so
     * the prefix matches whole package segments: "de.daltatra" becomes "de.daltatra.", and
     * "de.daltatraX.Y" then goes to the system loader.
     */
    public StarterClassLoader(String root) {
        super();
        if (root == null || root.length() == 0) {
            throw new IllegalArgumentException("Paketname muß angegeben werden.");
        }

        pkgRoot = root;
        if (!pkgRoot.endsWith(".")) pkgRoot += ".";
    }

    protected synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        Class c =  null;

        if (name.startsWith(pkgRoot)) {
            System.out.println("StarterClassLoader: Loading class '" + name + "'...");

            // Reusing the existing class is required because defineClass rejects a second
            // definition of the same name in one loader.
            c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            resolveClass(c);

            if (c != null) return c;
            else return null;

        } else
            return ClassLoader.getSystemClassLoader().loadClass(name);
    }

    protected Class findClass(String name)
            throws ClassNotFoundException {
        byte b[] = loadClassData(name);
        return defineClass(name, b, 0, b.length);
    }

    private byte[] loadClassData(String name)
            throws ClassNotFoundException {
        byte[] data = new byte[0];
        InputStream in = null;
        try {
            in = getResourceAsStream(name.replace('.', '/') + ".class");
            byte buf[] = new byte[1024];
            int i;
            // Each chunk grows data by copying into a new array of the combined length, so the
            // result holds exactly the bytes read.
            while ((i = in.read(buf)) != -1) {
                byte tmp[] = new byte[data.length + i];
                System.arraycopy(data, 0, tmp, 0, data.length);
                System.arraycopy(buf, 0, tmp, data.length, i);
                data = tmp;
            }
            return data;
        } catch (Exception e) {
            throw new ClassNotFoundException(name);
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) { }
            }
        }
    }
}
