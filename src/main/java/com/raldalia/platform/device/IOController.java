/*
 * Holds the attributes, a reusable bundle and a data-updated listener for a controller that both
 * receives and sends; subclasses implement sendData and report incoming data through the listener
 * returned by getOnDataUpdatedListener.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.Attribute;
import com.raldalia.platform.ConfigurationController;

import java.util.ArrayList;
import java.util.List;

/**
 * One characteristic read and written with one layout: both attribute lists are filled from the
 * configuration's attributes, as InputController and OutputController fill theirs.
 */
public abstract class IOController extends Controller {
    private List<Attribute> mInputAttributes = new ArrayList<Attribute>();
    private List<Attribute> mOutputAttributes = new ArrayList<Attribute>();

    protected final RaldaliaBundle mBundle = new RaldaliaBundle();
    private DataUpdatedListener mListener;

    public IOController(ConfigurationController configuration) {
        super(configuration);
        // Each list is its own ArrayList copy of the configuration's attributes, so changing one
        // list leaves the other and the configuration's list as they were.
        mInputAttributes.addAll(configuration.getAttributes());
        mOutputAttributes.addAll(configuration.getAttributes());
    }

    public void setOnDataUpdatedListener(DataUpdatedListener listener) {
        // A null listener is refused with NullPointerException naming the controller, so once set
        // the listener is never null.
        if (listener == null) {
            throw new NullPointerException("Controller + " + getName() + " does not have a listener set for dataUpdated");
        }

        mListener = listener;
    }

    public abstract void sendData(RaldaliaBundle bundle);

    protected List<Attribute> getInputAttributes() {
        return mInputAttributes;
    }

    protected List<Attribute> getOutputAttributes() {
        return mOutputAttributes;
    }

    /**
     * Returns null until setOnDataUpdatedListener has been called.
     */
    protected DataUpdatedListener getOnDataUpdatedListener() {
        return mListener;
    }

    public interface DataUpdatedListener {
        void onDataUpdated(IOController io, RaldaliaBundle bundle);
    }

}
