package org.dorreto.cmtv.wizard;

import org.dorreto.isys.service.AnnotatedLinearObjectParser;

/**
 * Holds a host parser in the file format combo box, where it shows as the name of its format.
 */
class ParserWrapper
{
	private final AnnotatedLinearObjectParser parser;

	ParserWrapper (final AnnotatedLinearObjectParser parser) {
		this.parser = parser;
	}

	AnnotatedLinearObjectParser getParser () { return parser; }

	public String toString () {
		if (parser.getFileFormatsHandled() == null || parser.getFileFormatsHandled().length == 0) { return parser.toString(); }
		return parser.getFileFormatsHandled()[0].getType();
	}
}
