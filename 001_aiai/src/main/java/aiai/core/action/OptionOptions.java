package aiai.core.action;

/**
 * Data for How an ActionInstance's outcome was percieved
 */
public interface OptionOptions extends ActionInstance {

    /**
     * Which option was chosen?
     * @return index of the option
     */
    int choice();
}
