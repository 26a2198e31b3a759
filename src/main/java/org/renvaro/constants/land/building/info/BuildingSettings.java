package org.renvaro.constants.land.building.info;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.building.Building;
import org.renvaro.constants.land.building.BuildingConstructionType;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.utils.compilers.expressions.MathExpression;

/**
 * The settings of one level of a building style: how long each kind of construction takes, how
 * its placement preview marks each block, and its functional points (blocks with a job, such as
 * "interaction"), placed relative to the building's origin.
 */
public final class BuildingSettings {
    public enum ValidationType {INFO, WARNING, ERROR}

    /**
     * How the placement preview shows one kind of block: its severity, the message naming the
     * blocks (null for none), the block shown, its colour and an optional particle colour mark.
     */
    public static final class Validation {
        private final ValidationType type;
        private final Messenger message;
        private final XMaterial material;
        private final Color color;
        private final Color markerColor;

        public Validation(ValidationType type, Messenger message, XMaterial material, Color color, Color markerColor) {
            this.type = type;
            this.message = message;
            this.material = material;
            this.color = color;
            this.markerColor = markerColor;
        }

        public ValidationType getType() {return type;}
        public Messenger getMessage() {return message;}
        public XMaterial getMaterial() {return material;}
        public Color getColor() {return color;}
        public Color getMarkerColor() {return markerColor;}
    }

    private final MessagePlaceholderProvider messageContext;
    /**
     * The maps and collection are held as given, not copied. Changes to the passed objects show
     * here.
     */
    private final Map<BuildingConstructionType, MathExpression> buildDuration;
    private final Map<String, Validation> preview;
    private final Collection<BuildingFunctionalPoint> functionalPoints;

    public BuildingSettings(MessagePlaceholderProvider messageContext,
                            Map<BuildingConstructionType, MathExpression> buildDuration,
                            Map<String, Validation> preview,
                            Collection<BuildingFunctionalPoint> functionalPoints) {
        this.messageContext = messageContext;
        this.buildDuration = buildDuration;
        this.preview = preview;
        this.functionalPoints = functionalPoints;
    }

    public MessagePlaceholderProvider getMessageContext() {return messageContext;}

    public Map<BuildingConstructionType, MathExpression> getBuildDuration() {return buildDuration;}

    public Map<String, Validation> getPreview() {return preview;}

    public Collection<BuildingFunctionalPoint> getFunctionalPoints() {return functionalPoints;}

    /**
     * The functional point of the given type at the block, relative to the origin of the building
     * that stands there; null when no building stands there or it has no such point at that block.
     */
    public static BuildingFunctionalPoint getFunctionalPoint(SimpleLocation location, String type) {
        // The land of the block's chunk. This is null when no land is loaded for it.
        Land land = location.toSimpleChunkLocation().getLand();
        if (land == null) return null;
        KingdomBlock block = land.getKingdomBlock(location.toBlockVector());
        // Only a kingdom building has functional points. Any other kingdom block gives null.
        if (!(block instanceof KingdomBuilding<?> kingdomBuilding)) return null;
        Building building = kingdomBuilding.getBuilding();
        if (building == null) return null;

        // The position relative to the origin: block minus origin. For example, origin (100, 64,
        // -20) and block (102, 65, -20) give (2, 1, 0). The building's facing is not applied, so
        // points are matched as stored.
        BlockVector3 origin = building.getOrigin().toVector();
        BlockVector3 relative = BlockVector3.of(
                location.getX() - origin.getX(), location.getY() - origin.getY(), location.getZ() - origin.getZ());
        // If two points share a type and location, the first one in the collection is returned.
        for (BuildingFunctionalPoint point : building.getSettings().getFunctionalPoints()) {
            // The type is compared case-sensitively.
            if (point.getType().equals(type) && point.getLocation().equals(relative)) return point;
        }
        return null;
    }
}
