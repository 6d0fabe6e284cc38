// Stand-in for the isys host platform: a parser of map files.
package org.dorreto.isys.service;

import java.io.InputStream;

import org.dorreto.isys.objectmodel.Identifier;
import org.dorreto.isys.objectmodel.Type;
import org.dorreto.isys.system.IsysObjectCollection;
import org.dorreto.isys.system.Service;

/**
 * Reads map files into AnnotatedLinearObjects (offered through Isys.getInterfaceImplementations).
 */
public interface AnnotatedLinearObjectParser extends Service {

    /**
     * The formats read; getType() of each is the format's name.
     */
    Type[] getFileFormatsHandled();

    /**
     * Parses the stream into a collection of AnnotatedLinearObjects, one per map.
     * @param id names the data source (e.g. the file)
     * @param format one of getFileFormatsHandled(), or null for the first
     * @param options parser options, or null
     */
    IsysObjectCollection parseData(InputStream in, Identifier id, Object format, Object options) throws Exception;
}
