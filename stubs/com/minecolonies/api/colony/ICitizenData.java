/*
 * A final class here; in MineColonies ICitizenData is an interface.
 */
package com.minecolonies.api.colony;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.Optional;

/** Stand-in for a MineColonies citizen record: its id, name and spawned citizen. */
public final class ICitizenData {
    private final int id;
    private String name = "";
    private AbstractEntityCitizen entity;

    ICitizenData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Optional<AbstractEntityCitizen> getEntity() {
        return Optional.ofNullable(entity);
    }

    void setEntity(AbstractEntityCitizen entity) {
        this.entity = entity;
    }
}
