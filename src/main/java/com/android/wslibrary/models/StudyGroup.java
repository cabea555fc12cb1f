/*
 * Gathers the study room's records as static nested classes under a holder that outside code
 * cannot instantiate. Each record is a bag of fields with getters and setters, and several getters
 * read a field under another name, so one type serves more than one screen. A GroupPost holds its
 * Comments list and each Comments holds its CommentReply list, forming a three-level thread.
 */
package com.android.wslibrary.models;

import java.util.List;

/**
 * The study group records: groups, their posts, comments and replies, members and shared posts.
 */
public final class StudyGroup {

    /**
     * Private, so outside code creates only the nested classes, never the holder.
     */
    private StudyGroup() {
    }

    /**
     * A group as listed in the study room.
     */
    public static class StudyGroupDetails {
        /**
         * A boxed Integer, unlike the int ids of the other records, so it is null until set and
         * unboxing it into an int then throws NullPointerException.
         */
        private Integer id;
        private String groupName;
        private String description;
        private String image;
        /**
         * The colour is kept as raw text; nothing here checks its format.
         */
        private String colorCode;
        /**
         * Privacy, visibility and user type are free text; no set of allowed values is enforced
         * here.
         */
        private String privacyType;
        private String visibility;
        private String userType;
        /**
         * Counts are held as strings, so any arithmetic needs a parse first, which throws on empty
         * or non-numeric text.
         */
        private String membersCount;
        private String postCount;
        private String dateAdded;

        public Integer getId() { return id; }

        public void setId(Integer id) { this.id = id; }

        public String getGroupName() { return groupName; }

        public void setGroupName(String groupName) { this.groupName = groupName; }

        public void setDescription(String description) { this.description = description; }

        public String getImage() { return image; }

        public void setImage(String image) { this.image = image; }

        public String getColorCode() { return colorCode; }

        public void setColorCode(String colorCode) { this.colorCode = colorCode; }

        public String getPrivacyType() { return privacyType; }

        public void setPrivacyType(String privacyType) { this.privacyType = privacyType; }

        public String getVisibility() { return visibility; }

        public void setVisibility(String visibility) { this.visibility = visibility; }

        public String getUserType() { return userType; }

        public void setUserType(String userType) { this.userType = userType; }

        public String getMembersCount() { return membersCount; }

        public void setMembersCount(String membersCount) { this.membersCount = membersCount; }

        public String getPostCount() { return postCount; }

        public void setPostCount(String postCount) { this.postCount = postCount; }

        public String getDateAdded() { return dateAdded; }

        public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }
    }

    /**
     * A post of a group with its comments.
     */
    public static class GroupPost {
        /**
         * A plain int, so an unset post id reads as 0.
         */
        private int id;
        private int userId;
        private String name;
        private String username;
        /**
         * Kept as given; nothing here builds or checks a path from it.
         */
        private String profilepic;
        private String userType;
        private String description;
        /**
         * The image, file name and file path are independent fields, and any of them may stay null
         * when a post has none set.
         */
        private String postImage;
        private String fileName;
        private String filePath;
        /**
         * Kept as the received text; no date parsing or formatting happens in these records.
         */
        private String dateCreated;
        private String createdBy;
        /**
         * A string rather than a boolean, returned as stored by getLikedPost.
         */
        private String likedPost;
        /**
         * The likes and comments counts are set apart from the comments list, so commentsCount
         * need not equal that list's size; setComments leaves it unchanged.
         */
        private int postLikesCount;
        private int commentsCount;
        /**
         * Kept by reference as passed to setComments and returned the same way, so edits through
         * either side show in both; null until set.
         */
        private List<Comments> comments;
        private boolean fromMyGroupList;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public int getUserId() { return userId; }

        public void setUserId(int userId) { this.userId = userId; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public String getUsername() { return username; }

        public void setUsername(String username) { this.username = username; }

        public String getProfilepic() { return profilepic; }

        public void setProfilepic(String profilepic) { this.profilepic = profilepic; }

        public String getUserType() { return userType; }

        public void setUserType(String userType) { this.userType = userType; }

        public String getDescription() { return description; }

        public void setDescription(String description) { this.description = description; }

        public String getPostImage() { return postImage; }

        public void setPostImage(String postImage) { this.postImage = postImage; }

        public String getFileName() { return fileName; }

        public void setFileName(String fileName) { this.fileName = fileName; }

        public String getFilePath() { return filePath; }

        public void setFilePath(String filePath) { this.filePath = filePath; }

        public String getDateCreated() { return dateCreated; }

        public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }

        public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }

        public String getLikedPost() { return likedPost; }

        public void setLikedPost(String likedPost) { this.likedPost = likedPost; }

        public int getPostLikesCount() { return postLikesCount; }

        public void setPostLikesCount(int postLikesCount) { this.postLikesCount = postLikesCount; }

        public int getCommentsCount() { return commentsCount; }

        public void setCommentsCount(int commentsCount) { this.commentsCount = commentsCount; }

        public List<Comments> getComments() { return comments; }

        public void setComments(List<Comments> comments) { this.comments = comments; }

        /** Set as "from my group list" by the wall; the post menu reads it as isVisible. */
        public boolean isVisible() { return fromMyGroupList; }

        /**
         * The only writer of the flag read by isVisible, which stays false until this runs.
         */
        public void setFromMyGroupList(boolean fromMyGroupList) { this.fromMyGroupList = fromMyGroupList; }
    }

    /**
     * A comment on a post with its replies.
     */
    public static class Comments {
        private int id;
        /**
         * Ties the comment to a post by id; nothing here checks it against the GroupPost whose
         * list holds the comment.
         */
        private int postId;
        private int userId;
        private String name;
        private String username;
        private String profilepic;
        private String description;
        private String dateCreated;
        private String createdBy;
        /**
         * A text count kept apart from the replies list, so it can differ from that list's size.
         */
        private String repliedCount;
        private List<CommentReply> repliedDetailsByCommentsId;
        /**
         * A list position stored on the record; it is not recomputed when rows move, so it holds
         * whatever was last set.
         */
        private int adapterPosition;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public int getPostId() { return postId; }

        public void setPostId(int postId) { this.postId = postId; }

        public int getUserId() { return userId; }

        public void setUserId(int userId) { this.userId = userId; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public void setUsername(String username) { this.username = username; }

        public String getProfilepic() { return profilepic; }

        public void setProfilepic(String profilepic) { this.profilepic = profilepic; }

        public String getDescription() { return description; }

        public void setDescription(String description) { this.description = description; }

        public String getDateCreated() { return dateCreated; }

        public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }

        public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }

        public String getRepliedCount() { return repliedCount; }

        public void setRepliedCount(String repliedCount) { this.repliedCount = repliedCount; }

        public List<CommentReply> getRepliedDetailsByCommentsId() { return repliedDetailsByCommentsId; }

        /**
         * Stores the caller's list itself, not a copy; after a null, getRepliedDetailsByCommentsId
         * returns null.
         */
        public void setRepliedDetailsByCommentsId(List<CommentReply> replies) { this.repliedDetailsByCommentsId = replies; }

        public int getAdapterPosition() { return adapterPosition; }

        public void setAdapterPosition(int adapterPosition) { this.adapterPosition = adapterPosition; }
    }

    /**
     * A reply to a comment.
     */
    public static class CommentReply {
        private int id;
        /**
         * The post and author ids are plain ints, so each reads 0 until its setter runs.
         */
        private int postId;
        private int userId;
        private String name;
        private String username;
        private String profilepic;
        private String description;
        private String dateCreated;
        private String createdBy;

        public void setId(int id) { this.id = id; }

        public void setPostId(int postId) { this.postId = postId; }

        public int getUserId() { return userId; }

        public void setUserId(int userId) { this.userId = userId; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public void setUsername(String username) { this.username = username; }

        /**
         * Spelled getProfilePic with a capital P, unlike Comments and GroupPost, though it reads
         * the same profilepic field.
         */
        public String getProfilePic() { return profilepic; }

        public void setProfilepic(String profilepic) { this.profilepic = profilepic; }

        /** The reply text (its description). */
        public String getReply() { return description; }

        public void setDescription(String description) { this.description = description; }

        /** When the reply was written (its creation date). */
        public String getDateTime() { return dateCreated; }

        public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }

        public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    }

    /**
     * A group member, a join request, a reported member or a reported post. A reported post keeps
     * its description in phone, its image in city, its file in role and its file name in status.
     */
    public static class GroupMember {
        /**
         * On a reported-post row this holds the post's id, which getPostId returns.
         */
        private int id;
        /**
         * A String here, while the post, comment and reply records keep userId as an int, so
         * comparing them needs a conversion.
         */
        private String userId;
        private String name;
        private String username;
        private String profilepic;
        private String userType;
        /**
         * Also returned by getDateCreated as a reported post's date.
         */
        private String dateAdded;
        /**
         * Email and phone are kept as given text; nothing here checks their format.
         */
        private String email;
        private String phone;
        private String city;
        private String role;
        private String status;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public String getUserId() { return userId; }

        public void setUserId(String userId) { this.userId = userId; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public String getUsername() { return username; }

        public void setUsername(String username) { this.username = username; }

        /**
         * getProfilepic and getProfilePic return the same field, so code written to either
         * spelling works.
         */
        public String getProfilepic() { return profilepic; }

        public String getProfilePic() { return profilepic; }

        public void setProfilepic(String profilepic) { this.profilepic = profilepic; }

        public String getUserType() { return userType; }

        public void setUserType(String userType) { this.userType = userType; }

        public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }

        public void setEmail(String email) { this.email = email; }

        public void setPhone(String phone) { this.phone = phone; }

        public void setCity(String city) { this.city = city; }

        public void setRole(String role) { this.role = role; }

        public void setStatus(String status) { this.status = status; }

        /** A reported post's id. */
        public int getPostId() { return id; }

        /** A reported post's date. */
        public String getDateCreated() { return dateAdded; }

        /** A reported post's text, kept in phone. */
        public String getPostDescription() { return phone; }

        /** A reported post's image, kept in city. */
        public String getPostImage() { return city; }

        /** A reported post's file, kept in role. */
        public String getPostFile() { return role; }
    }

    /**
     * A group and one of its posts, as shared in a link.
     */
    public static class GroupPostRef {
        /**
         * Both ids are strings, unlike the int ids in GroupPost, and are kept as given.
         */
        private String groupId;
        private String postId;

        public void setGroupId(String groupId) { this.groupId = groupId; }

        public void setPostId(String postId) { this.postId = postId; }
    }
}
