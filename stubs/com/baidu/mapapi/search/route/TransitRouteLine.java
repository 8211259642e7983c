// Stand-in for the Baidu Map SDK's TransitRouteLine (the SDK is not served here): a public
// transport plan made of walking and vehicle steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
    TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
        super(starting, terminal, steps);
    }

    public static class TransitStep extends RouteStep {
        /**
         * The Baidu Map SDK's TransitRouteStepType also has SUBWAY; this stub's enum has only
         * BUSLINE and WAKLING, so no step here is ever SUBWAY.
         */
        public enum TransitRouteStepType {
            BUSLINE,
            WAKLING
        }

        private final TransitRouteStepType stepType;
        private final String instructions;
        private final VehicleInfo vehicleInfo;

        TransitStep(TransitRouteStepType stepType, String instructions, VehicleInfo vehicleInfo, int distance,
                    int duration, List<LatLng> wayPoints) {
            super(distance, duration, wayPoints);
            this.stepType = stepType;
            this.instructions = instructions;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public String getInstructions() {
            return instructions;
        }

        /** Null for a walking step. */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
