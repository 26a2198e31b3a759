// Stand-in for the game server's API (Bukkit): how a display entity is moved, turned and scaled.
package org.bukkit.util;

import java.util.Objects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        // A null part throws NullPointerException here; Bukkit's Transformation checks each part
        // with Preconditions and throws IllegalArgumentException instead.
        this.translation = new Vector3f(Objects.requireNonNull(translation));
        this.leftRotation = new Quaternionf(Objects.requireNonNull(leftRotation));
        this.scale = new Vector3f(Objects.requireNonNull(scale));
        this.rightRotation = new Quaternionf(Objects.requireNonNull(rightRotation));
    }

    public Vector3f getTranslation() {return new Vector3f(translation);}
    public Quaternionf getLeftRotation() {return new Quaternionf(leftRotation);}
    public Vector3f getScale() {return new Vector3f(scale);}
    public Quaternionf getRightRotation() {return new Quaternionf(rightRotation);}

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && translation.equals(t.translation) && leftRotation.equals(t.leftRotation)
                && scale.equals(t.scale) && rightRotation.equals(t.rightRotation);
    }

    @Override
    public int hashCode() {return Objects.hash(translation, leftRotation, scale, rightRotation);}

    @Override
    public String toString() {
        return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + '}';
    }
}
