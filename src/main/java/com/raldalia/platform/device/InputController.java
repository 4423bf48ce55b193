/*
 * Base for controllers that only receive data: it keeps the configuration's attributes and a
 * listener that subclasses fetch with getOnDataUpdatedListener to report new values.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.Attribute;
import com.raldalia.platform.ConfigurationController;

import java.util.List;

public abstract class InputController extends Controller {

    private List<Attribute> mInputAttributes;
    private DataUpdatedListener mListener;

    public InputController(ConfigurationController configuration) {
        super(configuration);
        // Keeps the list the configuration returned, not a copy, unlike IOController.
        mInputAttributes = configuration.getAttributes();
    }

    /**
     * Set data updated listener.
     * @param listener data updated listener
     */
    public void setOnDataUpdatedListener(DataUpdatedListener listener) {
        if (listener == null) {
            throw new NullPointerException("Controller + " + getName() + " does not have a listener set for dataUpdated");
        }

        mListener = listener;
    }

    protected List<Attribute> getInputAttributes() {
        return mInputAttributes;
    }

    /**
     * Null until a listener has been set; a null argument to the setter throws instead of clearing
     * it.
     */
    protected DataUpdatedListener getOnDataUpdatedListener() {
        return mListener;
    }

    /**
     * Data updated listener.
     */
    public interface DataUpdatedListener {
        void onDataUpdated(InputController ctrl, RaldaliaBundle bundle);
    }

}
