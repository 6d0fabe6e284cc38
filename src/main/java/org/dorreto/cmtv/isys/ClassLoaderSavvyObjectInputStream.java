package org.dorreto.cmtv.isys;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that, when the default lookup fails, resolves classes through the thread
 * context class loader and then through the loader of this class (the component's own loader
 * inside a host).
 */
class ClassLoaderSavvyObjectInputStream extends ObjectInputStream {

    ClassLoaderSavvyObjectInputStream(InputStream in) throws IOException {
	super(in);
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
	try {
	    return super.resolveClass(desc);
	} catch (ClassNotFoundException e) {
	    ClassLoader cl = Thread.currentThread().getContextClassLoader();
	    if (cl != null) {
		try { return Class.forName(desc.getName(), false, cl); }
		catch (ClassNotFoundException e2) { /* try this class's loader next */ }
	    }
	    return Class.forName(desc.getName(), false, ClassLoaderSavvyObjectInputStream.class.getClassLoader());
	}
    }
}
