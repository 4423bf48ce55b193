/*
 * Holds a device configuration: a version, a product id and a list of controller configurations,
 * readable through getters only, with no setters or constructor that sets them.
 */
package com.raldalia.platform;

import java.util.List;

public class Configuration {
    private List<ConfigurationController> controllers;
    private String version;
    private String productId;

    public List<ConfigurationController> getControllers() {
        return controllers;
    }

    /**
     * Returns one characteristic per controller, in list order, with duplicates kept. An empty
     * controller list gives an empty array; a null list throws NullPointerException.
     */
    public int[] getAllCharacteristics() {
        int[] characteristicsList = new int[controllers.size()];
        int index = 0;
        for (ConfigurationController controller : controllers) {
            int characteristic = controller.getCharacteristic();
            characteristicsList[index] = characteristic;
            index++;
        }

        return characteristicsList;
    }

    public String getProductId() {
        return productId;
    }

    public String getVersion() {
        return version;
    }
}
