package com.android.wslibrary.models;

/**
 * A selectable option (for example an institute) with an id, name, description, image and subject.
 */
public class WonderOption {
    private String id;
    private String name;
    private String description;
    private String image;
    private String subject;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    /** The name, as a spinner of options shows it (and the institute spinner reads it back). */
    @Override
    public String toString() { return name; }
}
