/*
 * Pairs an injected value with a parent id. equals and hashCode both use the two fields, so equal
 * pairs fall in the same hash bucket.
 */
package com.velrito.view;

public class ViewInjectInfo {

	
	public Object value;
	
	public int parentId;
	
	
	@Override
	public boolean equals(Object obj) {
		
		if (this != obj) {
			
			if (!(obj instanceof ViewInjectInfo)) {
				return false;
			} else {
				ViewInjectInfo o = (ViewInjectInfo) obj;
				
				if (this.parentId != o.parentId) {
					return false;
				}
				
				if (this.value == null) {
					
					return o.value == null;
					
				} else {
					return this.value.equals(o.value);
				}
				
			}
		}
		
		return true;
	}
	
	
	@Override
	public int hashCode() {
		
		// A value whose hash is 2 with parentId 5 gives 31*2+5 = 67; a null value counts as 0.
		return 31 * (value == null ? 0 : value.hashCode()) + parentId;
	}
	
	
}
