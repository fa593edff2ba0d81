package model2_1;

/**
 * Something that belongs to one project, or to none (global).
 */
public interface ProjectMember {

    /** The owning project's ID; 0 when global. */
    int getProjID();
}
