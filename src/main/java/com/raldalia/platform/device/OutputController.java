/*
 * Base for controllers that only send: subclasses implement sendData and read the attributes and a
 * bundle created once per controller.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.Attribute;
import com.raldalia.platform.ConfigurationController;

import java.util.List;

/**
 * An abstract class that represents an output controller.
 *
 */
public abstract class OutputController extends Controller {

    protected final RaldaliaBundle mBundle;
    private List<Attribute> mOutputAttributes;

    public OutputController(ConfigurationController configuration) {
        super(configuration);
        // Holds the configuration's own list, not a copy.
        mOutputAttributes = configuration.getAttributes();
        mBundle = new RaldaliaBundle();
    }

    public abstract void sendData(RaldaliaBundle bundle);

    protected List<Attribute> getOutputAttributes() {
        return mOutputAttributes;
    }

}
