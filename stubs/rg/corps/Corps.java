/*
 * Stand-in for rg.corps.Corps, the substance class of the simulation host program that this code
 * drives. The host is not rebuilt here: this class only carries the substance's name, which is all
 * that its callers use. The stand-in ProjetThopt makes one per substance of the loaded project.
 */
package rg.corps;

public class Corps {
    private final String name;

    public Corps(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
