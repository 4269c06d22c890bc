// Stand-in for AndroidPicker's region base bean: an id and a name, shown by its name.
package cn.qqtheme.framework.entity;

public abstract class Area {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
