// Stand-in for Minecraft's Items (class_1802).
package net.minecraft;

public enum class_1802 {
    field_8153
}
