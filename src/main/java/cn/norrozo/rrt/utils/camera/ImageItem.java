package cn.norrozo.rrt.utils.camera;

import java.io.Serializable;

/**
 * A selectable picked image whose identity is its path alone.
 */
public class ImageItem implements Serializable{
	public int fileSize;
	public String path;
	public String dir;
	public long dateAdded;
	public String bucketId;
	public boolean checked;
	
	public ImageItem(String dir,String path,String bucketId,long dateAdded){
		this.dir=dir;
		this.path=path;
		this.bucketId=bucketId;
		this.dateAdded=dateAdded;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
		if(o==null||getClass()!=o.getClass()){
			return false;
		}
		ImageItem item=(ImageItem)o;
		// Only path counts, so items differing in dir, date or checked state are equal, and two
		// items with null paths are equal too.
		return path!=null?path.equals(item.path):item.path==null;
	}
	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing only path, with 0 for a null path.
		return path!=null?path.hashCode():0;
	}
	public void changeCheckState(){
		checked=!checked;
	}
}
