package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.BeanType;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Dynamically produce item pool readers based on file type.
 *
 */
public class ItemPoolReaderFactory implements BeanFactoryAware {
    /**
     * Spring bean factory.
     */
    private BeanFactory beanFactory;

    /* ------------------------------------------------------------ */
    /**
     * Returns an appropriate item pool reader based on the given item
     * pool file type.
     *
     * @param itemPoolFilePath Name of the file that is to be read.
     * The filename may contain absolute path information or may be a
     * simple name.
     *
     * @return A Reader that can read/parse the given file.
     */
    public ItemPoolReader
    getItemPoolReader(final String itemPoolFilePath) {
        // Picks the reader by suffix, with case and dot both significant: "a.XML" gets the
        // properties reader, "axml" the XML reader. A null path throws NullPointerException.
        if (itemPoolFilePath.endsWith("xml")) {
            return (ItemPoolReader)
                this.beanFactory.getBean(BeanType.
                    XMLItemPoolReader.getBeanName());
        } else {
            return (ItemPoolReader)
                this.beanFactory.getBean(BeanType.
                    PropertiesFileItemPoolReader.getBeanName());

        }
    }

    /** {@inheritDoc} */
    public void setBeanFactory(final BeanFactory beanFactory)
        throws BeansException {
        // Set by Spring. getItemPoolReader depends on this being set first.
        this.beanFactory = beanFactory;
    }
}
