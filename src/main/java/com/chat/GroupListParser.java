/*
 * Reads a SOAP group-list response into an AttachmentPage. Any response other than a "Success"
 * result yields a default page. Otherwise the page takes two counts and one Attachment per group
 * entry.
 */
package com.chat;

import com.chat.model.Attachment;
import com.chat.model.AttachmentPage;

import java.util.ArrayList;
import java.util.List;

class GroupListParser
{
    private static final String TAG = "h";

    public static AttachmentPage parseGroups(org.ksoap2.serialization.SoapObject response)
    {
        AttachmentPage page = new AttachmentPage();

        // A null response, a missing result or any value other than "Success" returns the
        // untouched page.
        boolean result = response != null && response.hasProperty("result") && response.getPropertyAsString("result").equals("Success");
        if (!result) return page;

        page.cursor = "Success";
        // totalCount goes into pageSize and totalFiltered into pageIndex; non-numeric text throws
        // NumberFormatException.
        page.pageSize = Integer.parseInt(response.getPropertyAsString("totalCount"));
        page.pageIndex = Integer.parseInt(response.getPropertyAsString("totalFiltered"));

        List<Attachment> attachments;
        Object groups = response.getPropertySafely("groups");
        // A missing groups property gives an empty list rather than null.
        if (groups == null) attachments = new ArrayList<>();
        else
        {
            org.ksoap2.serialization.SoapObject array = (org.ksoap2.serialization.SoapObject) groups;
            int count = array.getPropertyCount();
            attachments = new ArrayList<>(count);

            for (int i = 0; i < count; i++)
            {
                Object item = array.getProperty(i);

                Attachment attachment = new Attachment();
                // A null entry still adds an empty Attachment, so the list size always equals the
                // property count.
                if (item != null)
                {
                    org.ksoap2.serialization.SoapObject obj = (org.ksoap2.serialization.SoapObject) item;
                    attachment.name = obj.getPropertySafelyAsString("name");
                    attachment.url = obj.getPropertySafelyAsString("description");
                    attachment.mimeType = obj.getPropertySafelyAsString("groupId");
                    // Non-numeric type text throws NumberFormatException and aborts the whole
                    // parse.
                    attachment.size = Integer.parseInt(obj.getPropertySafelyAsString("type"));
                }
                attachments.add(attachment);
            }
        }
        page.attachments = attachments;
        return page;
    }

}
