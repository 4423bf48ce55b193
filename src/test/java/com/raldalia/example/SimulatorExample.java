/*
 * Shows an app driving a simulated device from start to end. It connects to "robot-1" at the
 * simulator address and prints the controller names. It then prints each sensors update, sends one
 * motors bundle and disconnects five seconds later. A latch keeps the test method alive until the
 * disconnect listener fires or 30 seconds pass.
 */
package com.raldalia.example;

import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;
import com.raldalia.platform.device.Controller;
import com.raldalia.platform.device.InputController;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.device.RaldaliaDevice;
import com.raldalia.platform.device.ScanListener;
import com.raldalia.platform.simulator.RaldaliaSimulatedScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An app's use of the SDK against a simulated device, with Robolectric standing in for the
 * phone. Not part of the default test run; see the README for the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatorExample {

    @Test
    public void run() throws InterruptedException {
        // The address can be overridden with -Dsimulator.address.
        String address = System.getProperty("simulator.address", "http://localhost:8585");
        CountDownLatch done = new CountDownLatch(1);

        RaldaliaSimulatedScanner.getScanner().connect("robot-1", address, new ScanListener() {
            @Override
            public void onDeviceConnected(RaldaliaDevice device) {
                for (Controller controller : device.getControllers().values()) {
                    System.out.println("controller " + controller.getName());
                }
                // The bundle is printed through its toJSon form.
                device.getInputController("sensors").setOnDataUpdatedListener(
                        (InputController controller, RaldaliaBundle bundle) ->
                                System.out.println(controller.getName() + " " + bundle.toJSon()));
                // Counting down lets the await below return early.
                device.setOnDeviceDisconnectedListener(d -> done.countDown());

                RaldaliaBundle motors = new RaldaliaBundle();
                motors.putByte("left", (byte) 20);
                motors.putByte("right", (byte) -20);
                device.getOutputController("motors").sendData(motors);

                // The disconnect is delayed on a separate thread, so the connected callback
                // returns at once and sensor updates can arrive meanwhile.
                new Thread(() -> {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the disconnect below still runs.
                        Thread.currentThread().interrupt();
                    }
                    device.disconnect();
                }).start();
            }

            // This is left empty, so a failed connection simply waits out the full timeout.
            @Override
            public void onFailedToConnect(RaldaliaDeviceInfo deviceInfo) {
            }
        });

        // A timeout only prints a message; the test still passes.
        if (!done.await(30, TimeUnit.SECONDS)) {
            System.out.println("no simulated device connected at " + address);
        }
    }
}
