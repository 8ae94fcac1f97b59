/*
 * Plain holder for one list item: the title, content and address setters store into the fields
 * name, time and add, and toString joins name and image with a dash.
 */
package com.lordenor;

public class NewsBean {
    private	String		name;
    private String		time;
    private String      add;
    public	String		getAddress(){return	add;}
    public	void		setAddress(String	address){	add=address;  }
    public	String		getTitle(){return	name;}
    public	void		setTitle(String	title){	name=title;  }
    public	String		getContent(){return	time;	}
    public	void		setContent(String	content){	time=content;	}
    @Override
    public	String		toString(){
        return	name+"-"+image;
    }
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	

	private String image;
}
