/*
 * Tests two inclusion rules and a rule read from text. One inclusion rule needs an attribute of a
 * given type; the other compares an object's values of that type with a template object, in order,
 * and can be inverted. The rule built by FileBasedIsysAttrPropertyAssignmentRuleFactory reads
 * tab-separated lines of attribute class, value, property and property value. It is checked for
 * the description, the properties it assigns, first-match lookup and resolution through the global
 * model. Malformed input must fail with an IOException naming the problem.
 */
package org.dorreto.cmtv.isys;

import static org.dorreto.cmtv.ViewerFixture.file;
import static org.junit.Assert.*;

import java.io.*;
import java.util.Collections;

import org.dorreto.cmtv.datamodel.impl.GlobalMapModel;
import org.dorreto.cmtv.services.PropertyAssignmentRule;
import org.dorreto.isys.objectmodel.*;
import org.dorreto.isys.objectmodel.impl.*;
import org.dorreto.isys.system.*;
import org.junit.Test;

/** The IsysAttribute inclusion rules and the file-based property assignment rule. */
public class AttributeRulesTest {

    /**
     * Wraps the attributes in a DefaultIsysObject.
     */
    static IsysObject io(IsysAttribute... a) {
        return new DefaultIsysObject(a);
    }

    /** "All objects with X" needs an X attribute; the value rule compares all values in order, its inverse the rest. */
    @Test
    public void attributeTypeAndValueRules() {
        IsysAttributeTypeMappedObjectInclusionRule withMarker = new IsysAttributeTypeMappedObjectInclusionRule(MarkerName.class);
        assertTrue(withMarker.isIncluded(io(new TypeImpl("marker"), new MarkerNameImpl("M1"))));
        assertFalse(withMarker.isIncluded(io(new TypeImpl("marker"))));
        // A plain String is not an IsysObject and is never included.
        assertFalse(withMarker.isIncluded("M1"));
        IsysObject m1m2 = io(new MarkerNameImpl("M1"), new MarkerNameImpl("M2"));
        IsysAttributeValueMappedObjectInclusionRule same = new IsysAttributeValueMappedObjectInclusionRule(MarkerName.class, m1m2);
        // The trailing false inverts the rule: included when the MarkerName values differ from the
        // template's.
        IsysAttributeValueMappedObjectInclusionRule other = new IsysAttributeValueMappedObjectInclusionRule(MarkerName.class, m1m2, false);
        // Attributes of other types, such as Type, do not affect the comparison.
        assertTrue(same.isIncluded(io(new TypeImpl("x"), new MarkerNameImpl("M1"), new MarkerNameImpl("M2"))));
        // Same values in another order are not the same.
        assertFalse(same.isIncluded(io(new MarkerNameImpl("M2"), new MarkerNameImpl("M1"))));
        assertFalse(same.isIncluded(io(new MarkerNameImpl("M1"))));
        assertTrue(other.isIncluded(io(new MarkerNameImpl("M1"))));
        // A prefix match is not enough; the differing second value makes the rule include the
        // object.
        assertTrue(other.isIncluded(io(new MarkerNameImpl("M1"), new MarkerNameImpl("M3"))));
        assertFalse(other.isIncluded(m1m2));
    }

    /** Comments and blanks skipped; per property the first matching line wins, also through an object's representations. */
    @Test
    public void fileRuleFirstMatchingLineWinsPerProperty() throws Exception {
        // A comment line and a blank line come before the description; the class may be given
        // fully qualified or by its short name.
        PropertyAssignmentRule r = FileBasedIsysAttrPropertyAssignmentRuleFactory.makeRule(file(
                "# rules\n\ndescription\tHighlights\norg.dorreto.isys.objectmodel.MarkerName\tM1\tcolor\tred\n"
                + "Type\tmarker\tcolor\tblue\nType\tmarker\torthogonal_size\t20\nMarkerName\tM1\torthogonal_size\t5\n"));
        assertEquals("Highlights", r.getDescription());
        // Properties come in order of first appearance in the text.
        assertArrayEquals(new String[] {"color", "orthogonal_size"}, r.getPropertiesAssigned());
        IsysObject m1 = io(new TypeImpl("marker"), new MarkerNameImpl("M1"));
        assertEquals("red", r.getPropertyForObject("color", m1));
        // m1 matches both orthogonal_size lines, and the Type line comes first, so 20 wins over 5.
        assertEquals("20", r.getPropertyForObject("orthogonal_size", m1));
        assertEquals("blue", r.getPropertyForObject("color", io(new TypeImpl("marker"), new MarkerNameImpl("M2"))));
        assertNull(r.getPropertyForObject("color", io(new TypeImpl("QTL"))));
        LinearlyLocatedObject mo = new LinearlyLocatedObjectImpl("M1", new LinearPointPositionImpl(new LinearObjectImpl("L", 0, 9), 1));
        // Registers mo in the global singleton with m1 as its representation; the rule reaches
        // m1's attributes through it.
        GlobalMapModel.getInstance().addMappedObjects(Collections.singletonMap(mo, m1));
        assertEquals("red", r.getPropertyForObject("color", mo));
    }

    /** Malformed and unreadable rule files raise IOExceptions naming the line. */
    @Test
    public void malformedRuleFilesAreRefused() throws Exception {
        // Each pair holds the rule text and a fragment the exception message must contain.
        String[][] cases = {{"MarkerName\tM1\tcolor\tred\n", ":1:"}, {"description\tX\nMarkerName\tM1\tcolor\n", ":2:"},
            {"description\tX\nNoSuch\tM1\tcolor\tred\n", "unknown attribute"}, {"description\tX\njava.lang.String\tM\tcolor\tred\n",
            "not an IsysAttribute"}, {"# nothing\n", "no description"}};
        for (String[] c : cases)
            try {
                FileBasedIsysAttrPropertyAssignmentRuleFactory.makeRule(file(c[0]));
                fail("accepted: " + c[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        try {
            // A path that does not exist must also surface as an IOException.
            FileBasedIsysAttrPropertyAssignmentRuleFactory.makeRule(new File("no/such/rules.txt"));
            fail("missing file read");
        } catch (IOException expected) {
        }
    }
}
