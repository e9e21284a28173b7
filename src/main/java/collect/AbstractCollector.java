/*
 * Empty subclass of BaseHelpers, serving as the base of CollectionUtils.
 */
package collect;

import helpers.BaseHelpers;

public class AbstractCollector extends BaseHelpers {
}
