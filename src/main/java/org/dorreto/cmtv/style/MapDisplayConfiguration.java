/*
 * Describes how a map view is drawn apart from which objects it shows: orientation flags and an
 * ordered list of per-track container configurations. It is a JavaBean read and written with
 * XMLDecoder and XMLEncoder. The default comes from a file at a fixed relative path, or from
 * defaultInitialization when that file cannot be read. getMappedObjectContainers turns each usable
 * track configuration into a Swing container filled with every mapped object of a frame's map
 * model.
 */
package org.dorreto.cmtv.style;

import java.awt.Color;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.dorreto.cmtv.CompMapViewer;
import org.dorreto.cmtv.MapInternalFrame;
import org.dorreto.cmtv.datamodel.MapModel;
import org.dorreto.cmtv.layout.impl.TilingMapLayoutManager;
import org.dorreto.cmtv.rendering.LinearMapWidgetFactory;
import org.dorreto.cmtv.rendering.impl.BarWidgetFactory;
import org.dorreto.cmtv.rendering.impl.ColorDistributionWidgetFactory;
import org.dorreto.cmtv.rendering.impl.LabelWidgetFactory;
import org.dorreto.cmtv.rendering.impl.RotatingTitledBorder;
import org.dorreto.cmtv.rendering.impl.SimpleDynamicMappedObjectContainer;
import org.dorreto.cmtv.rendering.impl.UIControlsLayeredLMWContainer;
import org.dorreto.cmtv.services.ClassificationStrategy;
import org.dorreto.cmtv.services.CompoundComparator;
import org.dorreto.cmtv.services.Transformation;
import org.dorreto.isys.objectmodel.LinearObject;

/**
 * A class that holds all of the information needed to make something
 * into a map view, with the exception of which objects are displayed.
 *
 */
public class MapDisplayConfiguration
    implements Serializable {

    /**
     * A relative path, so FileInputStream resolves it against the process's working directory.
     */
    public static final String DEFAULT_DISPLAY_CFG = "Components/cmtv/conf/defaultMapDisplay.xml";
    private boolean horizontal = true;
    private boolean flipped = false;

    private List<MappedObjectContainerDisplayConfiguration> mappedObjectContainerConfigs = new ArrayList<MappedObjectContainerDisplayConfiguration>();

    public MapDisplayConfiguration () {}

    /**
     * The copy gets a new list but shares the same track configuration objects with the source.
     */
    public MapDisplayConfiguration ( MapDisplayConfiguration config ) {
	horizontal = config.isHorizontal();
	flipped = config.isFlipped();
	mappedObjectContainerConfigs.addAll( config.getMappedObjectContainerConfigurations() );
    }

    public static MapDisplayConfiguration readConfiguration ( InputStream stylesheet ) throws IOException {
	// A decoder made without a class loader finds classes through the thread's context loader;
	// this sets that loader to this class's loader, and the change stays on the calling thread.
	Thread.currentThread().setContextClassLoader( MapDisplayConfiguration.class.getClassLoader() );
	return (MapDisplayConfiguration)
	    new XMLDecoder(stylesheet).readObject();
    }
    
    public boolean isHorizontal () {
	return horizontal;
    }
    
    public void setHorizontal ( boolean horizontal ) {
	this.horizontal = horizontal;
    }

    public boolean isFlipped () {
	return flipped;
    }

    public void setFlipped ( boolean flipped ) {
	this.flipped = flipped;
    }

    public void addMappedObjectContainerConfiguration ( LinearMapWidgetFactory[] factories,
							Transformation[] globalDataTransforms,
							Transformation[] localDataTransforms,
							ClassificationStrategy classifier,
							Comparator[] comparators ) {
	MappedObjectContainerDisplayConfiguration cfg = new MappedObjectContainerDisplayConfiguration ();
	cfg.setLinearMapWidgetFactories( factories );
	cfg.setGlobalDataTransforms( globalDataTransforms );
	cfg.setLocalDataTransforms( localDataTransforms );
	cfg.setClassifier( classifier );
	cfg.setComparators( comparators );
	mappedObjectContainerConfigs.add( cfg );
    }

    public void addMappedObjectContainerConfiguration ( MappedObjectContainerDisplayConfiguration cfg ) {
	mappedObjectContainerConfigs.add( cfg );
    }
    
    public void clearMappedObjectContainerConfigurations () {
	mappedObjectContainerConfigs.clear();
    }

    /**
     * Returns the live list, so changes made by callers alter this configuration.
     */
    public List getMappedObjectContainerConfigurations () {
	return mappedObjectContainerConfigs;
    }

    /**
     * A convenience method for looping through all of the configs.
     */
    public MappedObjectContainerDisplayConfiguration getMappedObjectContainerConfiguration ( int i ) {
	return mappedObjectContainerConfigs.get(i);
    }

    /**
     * Adopts the given list itself rather than copying it; the size printout requires configs to
     * be non-null.
     */
    public void setMappedObjectContainerConfigurations ( List configs ) {
	System.err.println ( "MOCCfgs = " + configs.size() );
	mappedObjectContainerConfigs = configs;
    }

    /**
     * Gets an instance of MappedObjectContainer. One for every distinct
     * MappedObjectContainerDisplayConfiguration in mappedObjectContainerConfig.
     */
    public List getMappedObjectContainers ( MapInternalFrame display ) {
	// Returns one wrapper per usable track, in list order, so the result can be shorter than the
	// config list. Tracks still unresolved after resolve(), or with no widget factories, are
	// skipped.
	LinearObject map = display.getPrimaryMap();
	MapModel mapModel = display.getMapModel();
	List retval = new ArrayList ( mappedObjectContainerConfigs.size() );

	for( Iterator itr = mappedObjectContainerConfigs.iterator(); itr.hasNext(); ) {
	    MappedObjectContainerDisplayConfiguration config =
		(MappedObjectContainerDisplayConfiguration)itr.next();
            // TODO:  optimize this... this wastes time re-resolving incorrectly
            // specified configurations.  It would be smarter to keep a flag
            // saying that this cfg has been resolved already.
	    if( ! config.isFullyResolved() ) {
		config.resolve();
		if( ! config.isFullyResolved() ) {
		    continue;
		}
	    }
	    LinearMapWidgetFactory[] factories = config.getLinearMapWidgetFactories();
	    if( factories == null || factories.length == 0 ) {
		continue;
	    }
                // prioritizing and localing not implemented (yet)
	    Transformation[] globalDataTransforms = config.getGlobalDataTransforms();
	    Transformation[] localDataTransforms = config.getLocalDataTransforms();
	    ClassificationStrategy classifier = config.getClassifier();
	    Comparator[] comparators = config.getComparators();

	    JPanel p = new JPanel();
	    p.setBackground( CompMapViewer.DEFAULT_BACKGROUND );

	    // The first global transform's description names the track: it becomes the tooltip under
	    // the "line" border style, the rotated title under "title", and the container's name.
	    String containerDescription = "";
	    if( globalDataTransforms != null && globalDataTransforms.length > 0 &&
		globalDataTransforms[0] != null ) {
		containerDescription = globalDataTransforms[0].getDescription();
	    }
	    // Read on each call; any value other than "line" or "title", or no value, leaves the
	    // container without a border.
	    String borderStyle = System.getProperty( "org.dorreto.cmtv.borders" );
	    Border border = null;
	    if( borderStyle != null ) {
		if( borderStyle.equals( "line" ) ) {
		    border = BorderFactory.createLineBorder( Color.black, 1);
		    p.setToolTipText( containerDescription );
		} else if ( borderStyle.equals ( "title" ) ) {
		    border = new RotatingTitledBorder ( containerDescription );
		}
	    }
	    SimpleDynamicMappedObjectContainer container = new SimpleDynamicMappedObjectContainer ( map, p, false,
												    factories,
												    mapModel,
												    display.getLocalDataWidgetModel(),
												    globalDataTransforms,
												    classifier );
	    container.setLayout ( new TilingMapLayoutManager ( container ) );
	    // Callers get this wrapper, which layers UI controls over the container, not the container
	    // itself.
	    UIControlsLayeredLMWContainer wrapper = new UIControlsLayeredLMWContainer ( container );
	    container.setBorder ( border );
	    if( globalDataTransforms != null && globalDataTransforms.length > 0 &&
		globalDataTransforms[0] != null ) {
		container.setName( globalDataTransforms[0].getDescription() );
	    }
                // set up comparator
	    if( comparators.length > 0 ) {
		// One comparator is used as is; several are chained into a CompoundComparator in array
		// order; an empty array sets none.
		if( comparators.length == 1 ) {
		    container.setComparator( comparators[0] );
		} else {
		    CompoundComparator cc = new CompoundComparator ();
		    for( Comparator c : comparators ) {
			cc.add( c );
		    }
		    container.setComparator( cc );
		}
	    }

                // Dump all of the mapped objects into the container, letting it
                // do its thing:
	    container.addMappedObjects( mapModel.getAllMappedObjects() );
	    retval.add( wrapper );
	}
	return retval;
    }

    /**
     * A missing file (FileNotFoundException) and an unreadable or wrong-typed document (runtime
     * errors from decoding or the cast) both fall back to the built-in configuration, and the
     * decoder is closed either way.
     */
    public static MapDisplayConfiguration getDefaultConfiguration () {

        // try to read the default configuration:
	MapDisplayConfiguration retval = null;
	try ( XMLDecoder d = new XMLDecoder ( new BufferedInputStream ( new FileInputStream ( DEFAULT_DISPLAY_CFG ) ) ) ) {
	    retval = (MapDisplayConfiguration)d.readObject();
	} catch( IOException | RuntimeException e ) {
                // default intialization:
	    retval = defaultInitialization ();
	}
	return retval;
    }

    public static void main ( String[] args ) throws Exception {
	// Writes the built-in default to defaultMapDisplay.xml in the working directory, not to
	// DEFAULT_DISPLAY_CFG, so the file must be moved there to be picked up.
	defaultInitialization().toXML(new FileOutputStream("defaultMapDisplay.xml"));
    }

    /**
     * Builds a vertical layout with two tracks: a marker track with bar and label widgets over
     * "Genetic Markers", and a track with label and color-distribution widgets over "Trait LOD
     * Maps". Both tracks name their widget factories and transforms by strings rather than holding
     * instances.
     */
    private static MapDisplayConfiguration defaultInitialization () {
	MapDisplayConfiguration retval = new MapDisplayConfiguration ();

	retval.setHorizontal ( false );

	MappedObjectContainerDisplayConfiguration markerTrackCfg = new MappedObjectContainerDisplayConfiguration ();
            // set up widgets, identified by their descriptions:
	List<String> factories = new ArrayList<String>(2);
	factories.add( new BarWidgetFactory().getDescription() );
	factories.add( new LabelWidgetFactory().getDescription() );
	markerTrackCfg.setLinearMapWidgetFactoryRegistryIds( factories );
            // set up transform
	List<String> gTransforms = new ArrayList<String>(1);
	gTransforms.add("Genetic Markers");
	markerTrackCfg.setGlobalDataTransformRegistryIds ( gTransforms );
	retval.addMappedObjectContainerConfiguration( markerTrackCfg );
	
	MappedObjectContainerDisplayConfiguration lodTrackCfg = new MappedObjectContainerDisplayConfiguration ();
            // set up widgets:
	factories = new ArrayList<String>(2);
	factories.add( new LabelWidgetFactory().getDescription() );
	factories.add( new ColorDistributionWidgetFactory().getDescription() );
	lodTrackCfg.setLinearMapWidgetFactoryRegistryIds( factories );
            // set up transform
	gTransforms = new ArrayList<String>(1);
	gTransforms.add( "Trait LOD Maps" );
	lodTrackCfg.setGlobalDataTransformRegistryIds ( gTransforms );
	retval.addMappedObjectContainerConfiguration( lodTrackCfg );

	return retval;
    }

    public void toXML ( OutputStream out ) throws IOException {
	// Uses the same context class loader setting as readConfiguration; closing the encoder writes
	// out the XML and also closes out.
	Thread.currentThread().setContextClassLoader( getClass().getClassLoader() );
	XMLEncoder encoder = new XMLEncoder ( out );
	encoder.writeObject ( this );
	encoder.close();
    }
    
}
